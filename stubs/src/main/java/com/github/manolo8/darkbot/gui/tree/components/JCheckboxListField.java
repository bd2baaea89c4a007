// Stand-in of the host bot's JCheckboxListField: only what the plugin uses.
package com.github.manolo8.darkbot.gui.tree.components;

import com.github.manolo8.darkbot.config.types.suppliers.OptionList;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/** Drop-down of checkboxes for a Set setting, from the field's @Options list; picking an entry toggles it. */
public class JCheckboxListField extends JComboBox<String> implements OptionEditor {
    private Set<Object> set;
    private OptionList<Object> list;

    public JCheckboxListField() {
        setRenderer((jList, text, index, selected, focus) -> {
            // index -1 is the closed box: sized by the prototype (every short text), showing the chosen ones
            if (index < 0) return new JLabel(text != null && text == getPrototypeDisplayValue() ? text : shortTexts(set));
            JCheckBox box = new JCheckBox(text, set != null && set.contains(list.getValue(text)));
            box.setToolTipText(list.getTooltipFromVal(list.getValue(text)));
            box.setBackground(selected ? jList.getSelectionBackground() : jList.getBackground());
            return box;
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void edit(Object holder, Field field) {
        set = (Set<Object>) OptionEditor.get(field, holder);
        list = OptionEditor.options(field);
        list.getOptions().forEach(this::addItem);
        setPrototypeDisplayValue(shortTexts(list.getOptions().stream().map(list::getValue).collect(Collectors.toList())));
        addActionListener(e -> {
            Object value = list.getValue((String) getSelectedItem());
            if (value != null && !set.remove(value)) set.add(value);
        });
    }

    private String shortTexts(Collection<Object> values) {
        return values == null ? "" : values.stream().map(list::getShortText).collect(Collectors.joining(", "));
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
