// Stand-in of the host bot's JListField: only what the plugin uses.
package com.github.manolo8.darkbot.gui.tree.components;

import com.github.manolo8.darkbot.config.types.suppliers.OptionList;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import java.lang.reflect.Field;

/** Drop-down choice for an int or enum setting, from the field's @Options list. */
public class JListField extends JComboBox<String> implements OptionEditor {

    @Override
    public void edit(Object holder, Field field) {
        OptionList<Object> list = OptionEditor.options(field);
        list.getOptions().forEach(this::addItem);
        setSelectedItem(list.getText(OptionEditor.get(field, holder)));
        addActionListener(e -> {
            Object value = list.getValue((String) getSelectedItem());
            if (value != null) OptionEditor.set(field, holder, value);
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
