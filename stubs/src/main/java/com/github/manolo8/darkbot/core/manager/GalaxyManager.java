// Stand-in of the host bot's galaxy gate spinner: only what the plugin calls. The gates' state by gate.
package com.github.manolo8.darkbot.core.manager;

import eu.darkbot.api.game.galaxy.GalaxyGate;
import eu.darkbot.api.game.galaxy.GalaxyInfo;
import eu.darkbot.api.game.galaxy.GateInfo;
import eu.darkbot.api.managers.GalaxySpinnerAPI;

import java.util.EnumMap;

public class GalaxyManager implements GalaxySpinnerAPI, GalaxyInfo {
    public final java.util.Map<GalaxyGate, GateInfo> gates = new EnumMap<>(GalaxyGate.class);

    @Override public GalaxyInfo getGalaxyInfo() { return this; }

    @Override public GateInfo getGateInfo(GalaxyGate gate) { return gates.get(gate); }
}
