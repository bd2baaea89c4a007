// Stand-in of the host bot's NpcExtra: only what the plugin calls.
package com.github.manolo8.darkbot.config;

public enum NpcExtra implements NpcExtraFlag {
    NO_SAB, USE_RSB, AGGRESSIVE_FOLLOW;

    @Override public String getName() { return name(); }

    @Override public String getShortName() { return name(); }

    @Override public String getDescription() { return name(); }
}
