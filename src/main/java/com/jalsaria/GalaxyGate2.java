package com.jalsaria;

import com.github.manolo8.darkbot.gui.utils.Strings;

import eu.darkbot.api.game.galaxy.GalaxyGate;

/**
 * The galaxy gates the Galaxy Module runs: the host's gate and the ids of the gate's maps.
 */
public enum GalaxyGate2 {
    ALPHA(GalaxyGate.ALPHA, 51),
    BETA(GalaxyGate.BETA, 52),
    GAMMA(GalaxyGate.GAMMA, 53),
    DELTA(GalaxyGate.DELTA, 55),
    EPSILON(GalaxyGate.EPSILON, 70),
    /**
     * Zeta is the only gate with several map ids, so callers must check every entry of mapIds, not
     * just the first.
     */
    ZETA(GalaxyGate.ZETA, 71, 72, 73),
    KAPPA(GalaxyGate.KAPPA, 74),
    LAMBDA(GalaxyGate.LAMBDA, 75);

    public final GalaxyGate gate;
    public final int[] mapIds;

    GalaxyGate2(GalaxyGate gate, int... mapIds) {
        this.gate = gate;
        this.mapIds = mapIds;
    }

    /**
     * The GALAXY_INFO key, e.g. "Alpha".
     */
    @Override
    public String toString() {
        // Renaming a constant changes its GALAXY_INFO key, e.g. ZETA becomes "Zeta".
        return Strings.capitalize(name().toLowerCase());
    }
}
