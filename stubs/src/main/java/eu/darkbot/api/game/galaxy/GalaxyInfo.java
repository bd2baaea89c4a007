// Stand-in of the host API's GalaxyInfo: only what the plugin calls.
package eu.darkbot.api.game.galaxy;

public interface GalaxyInfo {
    GateInfo getGateInfo(GalaxyGate gate);
}
