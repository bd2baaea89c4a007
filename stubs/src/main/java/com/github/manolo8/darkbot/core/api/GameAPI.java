// Stand-in of the host bot's game API: only what the plugin calls; every call is recorded.
package com.github.manolo8.darkbot.core.api;

import java.util.EnumSet;
import java.util.Set;

public class GameAPI {
    public final Set<Capability> capabilities = EnumSet.noneOf(Capability.class);

    public void keyboardClick(Character key) {
        Requests.add(key == null ? "key null" : "key '" + key + "'");
    }

    /**
     * This only records the request; the host's version reloads the game client.
     */
    public void handleRefresh() {
        Requests.add("refresh");
    }

    /**
     * The capability set starts empty, so this is false until a test adds one. The host's API
     * answers from the game API it has loaded.
     */
    public boolean hasCapability(Capability capability) {
        return capabilities.contains(capability);
    }
}
