// Stand-in of the host bot's PlayerTag: only what the plugin calls. A named set of player ids.
package com.github.manolo8.darkbot.config;

import java.util.HashSet;
import java.util.Set;

public class PlayerTag {
    public String name;
    public Set<Integer> players = new HashSet<>();

    public boolean has(PlayerInfo player) {
        return player != null && players.contains(player.userId);
    }
}
