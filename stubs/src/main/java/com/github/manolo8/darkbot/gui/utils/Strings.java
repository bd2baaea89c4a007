// Stand-in of the host bot's Strings: only what the plugin uses.
package com.github.manolo8.darkbot.gui.utils;

public class Strings {
    /** Upper-cases the first character; the rest stays as given. */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
