// Stand-in of the host bot's OptionEditor: only what the plugin and the settings window use.
package com.github.manolo8.darkbot.gui.tree;

import com.github.manolo8.darkbot.config.types.Options;
import com.github.manolo8.darkbot.config.types.suppliers.OptionList;

import javax.swing.JComponent;
import java.lang.reflect.Field;

/** A component that edits one setting (a field of a config object). */
public interface OptionEditor {
    JComponent getComponent();

    /** Binds the editor to holder's field; editors built with their data (tables) need no binding. */
    default void edit(Object holder, Field field) {
    }

    static Object get(Field field, Object holder) {
        try {
            field.setAccessible(true);
            return field.get(holder);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object holder, Object value) {
        try {
            field.setAccessible(true);
            field.set(holder, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static OptionList<Object> options(Field field) {
        try {
            return field.getAnnotation(Options.class).value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
