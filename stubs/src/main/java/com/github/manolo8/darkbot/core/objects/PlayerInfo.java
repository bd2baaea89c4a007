// Stand-in of the host bot's in-game player info of a ship: only what the plugin calls.
package com.github.manolo8.darkbot.core.objects;

import com.github.manolo8.darkbot.core.manager.HeroManager;
import eu.darkbot.api.game.other.EntityInfo;

public class PlayerInfo implements EntityInfo {
    public String username = "";
    public int factionId;

    /** Another faction than the hero's. */
    public boolean isEnemy() {
        HeroManager hero = HeroManager.instance;
        return hero != null && hero.playerInfo != this && factionId != hero.playerInfo.factionId;
    }

    @Override public String getUsername() { return username; }

    @Override public Faction getFaction() { return Faction.values()[factionId]; }
}
