package com.jalsaria;

import com.github.manolo8.darkbot.core.manager.HeroManager;

import java.util.Arrays;
import java.util.stream.Stream;

public class MapStatus {

    /**
     * True on the maps of the Alpha, Beta and Gamma gates.
     */
    public static boolean isInABG() {
        int mapId = HeroManager.instance.map.id;
        // Only these three gates count, so Delta's map 55 and Zeta's maps return false.
        return Stream.of(GalaxyGate2.ALPHA, GalaxyGate2.BETA, GalaxyGate2.GAMMA)
                .anyMatch(g -> Arrays.stream(g.mapIds).anyMatch(id -> id == mapId));
    }
}
