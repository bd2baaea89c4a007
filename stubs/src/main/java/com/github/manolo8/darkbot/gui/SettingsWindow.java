// Stand-in of the host bot's settings tree, as a plain window for the runner.
package com.github.manolo8.darkbot.gui;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.gui.tree.OptionEditor;
import com.github.manolo8.darkbot.gui.tree.components.JShipConfigField;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Shows a config object's @Option fields: an @Editor field gets its editor (built with the object
 * holding the field when it has such a constructor, else with none), an option object gets a
 * titled section of its own fields, any other field a label with its value.
 */
public class SettingsWindow {

    public static JFrame open(Object config) {
        JFrame frame = new JFrame(config.getClass().getSimpleName());
        JPanel root = section(config);
        root.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel top = new JPanel(new BorderLayout());
        top.add(root, BorderLayout.NORTH);
        frame.add(new JScrollPane(top));
        frame.setSize(900, 800);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        return frame;
    }

    private static JPanel section(Object holder) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        for (Field field : holder.getClass().getFields()) {
            Option option = field.getAnnotation(Option.class);
            if (option == null || Modifier.isStatic(field.getModifiers())) continue;
            Object value = OptionEditor.get(field, holder);
            Editor editor = field.getAnnotation(Editor.class);
            Component comp;
            if (editor != null) comp = editor(editor.value(), holder, field);
            else if (value instanceof Config.ShipConfig) comp = editor(JShipConfigField.class, holder, field);
            else if (value != null && isOptionObject(value.getClass())) {
                JPanel sub = section(value);
                sub.setBorder(BorderFactory.createTitledBorder(option.value()));
                comp = sub;
            } else comp = new JLabel(text(value));

            JLabel label = new JLabel(option.value());
            label.setToolTipText(option.description().isEmpty() ? null : option.description());
            boolean wide = comp instanceof JPanel && !(comp instanceof OptionEditor) || label.getText().isEmpty();
            c.gridx = 0;
            c.gridwidth = wide ? 2 : 1;
            c.fill = wide ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            c.weightx = 0;
            if (!wide) panel.add(label, c);
            if (!wide) c.gridx = 1;
            c.weightx = 1;
            panel.add(comp, c);
            c.gridy++;
        }
        return panel;
    }

    /** A value's text; objects without their own toString show their public fields. */
    private static String text(Object value) {
        try {
            if (value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) return String.valueOf(value);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return Arrays.stream(value.getClass().getFields()).filter(f -> !Modifier.isStatic(f.getModifiers()))
                .map(f -> f.getName() + "=" + OptionEditor.get(f, value)).collect(Collectors.joining(", "));
    }

    private static boolean isOptionObject(Class<?> type) {
        return Arrays.stream(type.getFields()).anyMatch(f -> f.isAnnotationPresent(Option.class));
    }

    private static Component editor(Class<?> type, Object holder, Field field) {
        try {
            Object editor = null;
            for (Constructor<?> con : type.getConstructors())
                if (con.getParameterCount() == 1 && con.getParameterTypes()[0].isInstance(holder))
                    editor = con.newInstance(holder);
            if (editor == null) editor = type.getConstructor().newInstance();
            if (!(editor instanceof OptionEditor)) return (Component) editor;
            OptionEditor optionEditor = (OptionEditor) editor;
            optionEditor.edit(holder, field);
            return optionEditor.getComponent();
        } catch (ReflectiveOperationException e) {
            return new JLabel("(" + type.getSimpleName() + ": " + e + ")");
        }
    }
}
