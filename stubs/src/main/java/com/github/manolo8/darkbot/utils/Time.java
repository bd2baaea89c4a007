// Stand-in of the host bot's Time: only what the plugin uses.
package com.github.manolo8.darkbot.utils;

public class Time {
    /** 3725 gives "1h 2m 5s", 65 gives "1m 5s", -65 gives "-1m 5s". */
    public static String secondsToString(int seconds) {
        if (seconds < 0) return "-" + secondsToString(-seconds);
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return (h > 0 ? h + "h " : "") + (h > 0 || m > 0 ? m + "m " : "") + s + "s";
    }
}
