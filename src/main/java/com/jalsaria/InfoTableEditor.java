/*
 * Turns the base InfoTable into an option editor: it removes the component's child at index 0 and
 * sets the preferred height from the map's row count.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.core.utils.Lazy;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;
import com.github.manolo8.darkbot.gui.tree.components.InfoTable;
import com.github.manolo8.darkbot.gui.utils.GenericTableModel;

import java.awt.Dimension;
import java.util.Map;

public abstract class InfoTableEditor<T> extends InfoTable<GenericTableModel<T>, T> implements OptionEditor {

    public InfoTableEditor(Class<T> clazz, Map<String, T> map, Lazy<String> title) {
        super(clazz, map, title, null);
        getComponent().remove(0);

        Dimension size = getComponent().getPreferredSize();
        // The table is never shorter than seven rows, plus 27 pixels. For example, 3 entries still
        // reserve 7 * rowHeight + 27.
        size.height = Math.max(7, map.size()) * rowHeight + 27;
        getComponent().setPreferredSize(size);
    }

}
