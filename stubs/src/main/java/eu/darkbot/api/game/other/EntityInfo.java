// Stand-in of the host API's EntityInfo: only what the plugin calls.
package eu.darkbot.api.game.other;

public interface EntityInfo {
    String getUsername();

    Faction getFaction();

    /** Ordinal = faction id. */
    enum Faction { NONE, MMO, EIC, VRU }
}
