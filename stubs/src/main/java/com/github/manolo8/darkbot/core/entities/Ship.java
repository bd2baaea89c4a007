// Stand-in of the host bot's Ship: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

import com.github.manolo8.darkbot.core.objects.Health;
import com.github.manolo8.darkbot.core.objects.PlayerInfo;
import com.github.manolo8.darkbot.core.objects.ShipInfo;
import eu.darkbot.api.game.other.Lockable;

public class Ship extends Entity implements Lockable {
    public final Health health = new Health();
    public final ShipInfo shipInfo = new ShipInfo();
    public PlayerInfo playerInfo = new PlayerInfo();
    public int formationId;
    public boolean invisible;
    public long timerUntil;

    /** This ship has the other one selected. */
    public boolean isAttacking(Lockable other) {
        return other instanceof Entity e && e.address != 0 && shipInfo.target == e.address;
    }

    public boolean isInTimer() { return timerUntil > System.currentTimeMillis(); }

    public void setTimerTo(long ms) { timerUntil = System.currentTimeMillis() + ms; }

    @Override public Health getHealth() { return health; }

    @Override public PlayerInfo getEntityInfo() { return playerInfo; }

    @Override protected String label() { return playerInfo.username + " #" + id; }
}
