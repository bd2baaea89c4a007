// Stand-in of the host bot's GenericTableModel: only what the plugin uses.
package com.github.manolo8.darkbot.gui.utils;

import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;

import javax.swing.table.AbstractTableModel;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * One row per map entry: column 0 is the key (named by the entry class's @Option), then each
 * @Option field of the entry class in declaration order. Edits write into the entry's field.
 */
public class GenericTableModel<T> extends AbstractTableModel {
    private final Map<String, T> data;
    private final Supplier<T> newEntry;
    private final List<String> keys;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public GenericTableModel(Class<T> type, Map<String, T> data, Supplier<T> newEntry) {
        this.data = data;
        this.newEntry = newEntry;
        Option key = type.getAnnotation(Option.class);
        names.add(key == null ? "Name" : key.value());
        for (Field f : type.getDeclaredFields()) {
            Option o = f.getAnnotation(Option.class);
            if (o == null) continue;
            fields.add(f);
            names.add(o.value());
        }
        keys = new ArrayList<>(data.keySet());
    }

    /** Refreshes the key's row: adds it if new (creating the entry if a supplier was given), drops it if gone. */
    public void update(String key) {
        if (!data.containsKey(key) && newEntry != null) data.put(key, newEntry.get());
        int row = keys.indexOf(key);
        if (!data.containsKey(key)) {
            if (row < 0) return;
            keys.remove(row);
            fireTableRowsDeleted(row, row);
        } else if (row < 0) {
            keys.add(key);
            fireTableRowsInserted(keys.size() - 1, keys.size() - 1);
        } else fireTableRowsUpdated(row, row);
    }

    @Override
    public int getRowCount() {
        return keys.size();
    }

    @Override
    public int getColumnCount() {
        return names.size();
    }

    @Override
    public String getColumnName(int column) {
        return names.get(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? String.class : MethodType.methodType(fields.get(column - 1).getType()).wrap().returnType();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column > 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        String key = keys.get(row);
        T entry = data.get(key);
        if (column == 0) return key;
        return entry == null ? null : OptionEditor.get(fields.get(column - 1), entry);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        T entry = data.get(keys.get(row));
        if (entry == null || column == 0) return;
        OptionEditor.set(fields.get(column - 1), entry, value);
        fireTableCellUpdated(row, column);
    }
}
