// Stand-in of the host bot's Npc: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

import com.github.manolo8.darkbot.config.NpcInfo;

public class Npc extends Ship implements eu.darkbot.api.game.entities.Npc {
    public NpcInfo npcInfo = new NpcInfo();
    public boolean ish;

    @Override public NpcInfo getInfo() { return npcInfo; }
}
