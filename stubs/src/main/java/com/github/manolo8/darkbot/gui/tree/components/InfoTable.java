// Stand-in of the host bot's InfoTable: only what the plugin uses.
package com.github.manolo8.darkbot.gui.tree.components;

import com.github.manolo8.darkbot.core.utils.Lazy;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;
import com.github.manolo8.darkbot.gui.utils.GenericTableModel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;
import java.awt.BorderLayout;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * A sortable table of a map's entries (see GenericTableModel). getComponent() holds a key filter
 * field (index 0) above the scrolled table. Each key sent through updates refreshes its row.
 */
public class InfoTable<M extends GenericTableModel<T>, T> extends JTable implements OptionEditor {
    private final JPanel component = new JPanel(new BorderLayout());

    public InfoTable(Class<T> type, Map<String, T> data, Lazy<String> updates, Supplier<T> newEntry) {
        super(new GenericTableModel<>(type, data, newEntry));
        setAutoCreateRowSorter(true);
        GenericTableModel<?> model = (GenericTableModel<?>) getModel();

        JTextField filter = new JTextField();
        filter.setToolTipText("Filter by name (enter)");
        filter.addActionListener(e -> ((TableRowSorter<?>) getRowSorter())
                .setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(filter.getText()), 0)));
        component.add(filter, BorderLayout.NORTH);
        component.add(new JScrollPane(this), BorderLayout.CENTER);

        if (updates != null) updates.add(key -> SwingUtilities.invokeLater(() -> model.update(key)));
    }

    @Override
    public JComponent getComponent() {
        return component;
    }
}
