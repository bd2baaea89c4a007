// Stand-in of the host bot's MathUtils: only what the plugin calls.
package com.github.manolo8.darkbot.utils;

public class MathUtils {
    /** Smallest difference between two angles, 0 to PI. */
    public static double angleDiff(double a, double b) {
        double d = Math.abs(a - b) % (2 * Math.PI);
        return d > Math.PI ? 2 * Math.PI - d : d;
    }
}
