// Stand-in of the host bot's JPercentField: only what the plugin uses.
package com.github.manolo8.darkbot.gui.tree.components;

import com.github.manolo8.darkbot.gui.tree.OptionEditor;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import java.lang.reflect.Field;

/** Spinner showing a double setting (a 0..1 fraction) as percent. */
public class JPercentField extends JSpinner implements OptionEditor {

    @Override
    public void edit(Object holder, Field field) {
        double percent = (double) OptionEditor.get(field, holder) * 100;
        setModel(new SpinnerNumberModel(percent, 0, Math.max(100, percent), 1));
        addChangeListener(e -> OptionEditor.set(field, holder, ((Number) getValue()).doubleValue() / 100));
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
