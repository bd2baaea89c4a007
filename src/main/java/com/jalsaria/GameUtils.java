/*
 * Static helpers used across the plugin: map-size and map-centre lookups that write into reused
 * Location buffers, faction zone id strings built from the hero's faction id, a null-or-empty map
 * test, form-body building and capitalization. Each location getter overwrites one shared buffer,
 * so a second call changes the value the first call returned.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.utils.Location;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class GameUtils {
    public static final Location ORIGIN = new Location(0, 0);

    /**
     * Reused by every getMapSize call, so a caller that keeps the result sees it change on the
     * next call.
     */
    private static Location sizeBuffer = new Location();
    /**
     * Shared by getMapCenter and getCenterOffset, so their results are the same object.
     */
    private static Location centerBuffer = new Location();

    /**
     * @return a shared buffer variable. You should copy the value into another Location
     */
    public static Location getMapSize() {
        return sizeBuffer.set(MapManager.internalWidth, MapManager.internalHeight);
    }

    /**
     * @return a shared buffer variable. You should copy the value into another Location
     */
    public static Location getMapCenter() {
        return getCenterOffset(0, 0);
    }

    /**
     * @return a shared buffer variable. You should copy the value into another Location
     */
    public static Location getCenterOffset(double x, double y) {
        // Each offset is added to half the internal size. For example, width 21000 with x 500
        // gives 11000.
        return centerBuffer.set(MapManager.internalWidth / 2.0 + x, MapManager.internalHeight / 2.0 + y);
    }

    public static String getFactionZone1Id() {
        return HeroManager.instance.playerInfo.factionId + "-1";
    }

    public static String getFactionZone8Id() { return HeroManager.instance.playerInfo.factionId + "-8"; }

    public static boolean isNotEmpty(Map<?,?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Arguments alternate key and value: odd indexes get a leading "=" and later even indexes a
     * leading "&", so ("a","1","b","2") gives "a=1&b=2". Nothing is URL-encoded, an odd count
     * leaves a last key with no "=", and no arguments gives an empty array.
     */
    public static byte[] toFormBody(String... args) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < args.length; i++) {
            if (i % 2 == 1) {
                sb.append("=");
            } else if (i != 0) {
                sb.append("&");
            }
            sb.append(args[i]);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static String capitalize(String text) {
        return capitalize(text, true);
    }

    /**
     * With fix true the whole text is lowercased first, so "hELLO" becomes "Hello". An empty
     * string throws from charAt(0).
     */
    public static String capitalize(String text, boolean fix) {
        if (fix) text = text.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

}
