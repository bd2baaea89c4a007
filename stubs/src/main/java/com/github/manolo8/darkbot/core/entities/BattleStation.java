// Stand-in of the host bot's BattleStation (clan base): only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

import com.github.manolo8.darkbot.core.objects.PlayerInfo;

public class BattleStation extends Entity {
    public int hullId;
    public PlayerInfo info = new PlayerInfo();

    /** Still an in-use station (hullId -1 marks one left out of avoidance). */
    public boolean use() { return hullId != -1; }
}
