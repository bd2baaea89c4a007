// Stand-in of the host bot's JShipConfigField: only what the plugin uses.
package com.github.manolo8.darkbot.gui.tree.components;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import java.awt.FlowLayout;
import java.lang.reflect.Field;

/** Editor of a Config.ShipConfig: ship config 1 or 2 and the formation key. */
public class JShipConfigField extends JPanel implements OptionEditor {

    public JShipConfigField() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    }

    @Override
    public void edit(Object holder, Field field) {
        Config.ShipConfig cfg = (Config.ShipConfig) OptionEditor.get(field, holder);
        ButtonGroup group = new ButtonGroup();
        for (int i = 1; i <= 2; i++) {
            int config = i;
            JToggleButton button = new JToggleButton("Config " + i, cfg.CONFIG == i);
            button.addActionListener(e -> cfg.CONFIG = config);
            group.add(button);
            add(button);
        }
        add(new JLabel(" Formation key"));
        JTextField key = new JTextField(cfg.FORMATION == null ? "" : String.valueOf(cfg.FORMATION), 2);
        key.addCaretListener(e -> cfg.FORMATION = key.getText().isEmpty() ? null : key.getText().charAt(0));
        add(key);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
