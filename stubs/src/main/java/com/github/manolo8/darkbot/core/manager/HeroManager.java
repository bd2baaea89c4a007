// Stand-in of the host bot's HeroManager (the hero ship): only what the plugin calls. Mode changes and jumps are recorded.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.objects.Map;
import com.github.manolo8.darkbot.core.utils.Drive;
import eu.darkbot.api.game.other.Lockable;
import eu.darkbot.api.managers.HeroAPI;

public class HeroManager extends Ship implements HeroAPI {
    public static HeroManager instance;

    private final Config config;
    public final Drive drive;
    public Map map = new Map(-1, "Loading", false);
    public Ship target;
    /** Current configuration (1 or 2) and formation key; attacking = lasers on. */
    public int shipConfig = 1;
    public Character formation;
    public boolean attacking;

    public HeroManager(Main main) {
        instance = this;
        this.config = main.config;
        this.drive = new Drive(this, main.mapManager);
    }

    @Override public Map getMap() { return map; }

    public boolean isInMode(Config.ShipConfig c) {
        return shipConfig == c.CONFIG && (c.FORMATION == null || c.FORMATION.equals(formation));
    }

    /** Asks for the config and formation; true if already in that mode. */
    public boolean setMode(int config, Character formation) {
        if (shipConfig == config && (formation == null || formation.equals(this.formation))) return true;
        Requests.add("mode config=" + config + " formation=" + formation);
        shipConfig = config;
        if (formation != null) this.formation = formation;
        return false;
    }

    public boolean setMode(Config.ShipConfig c) { return setMode(c.CONFIG, c.FORMATION); }

    public boolean runMode() { return setMode(config.GENERAL.RUN); }

    public boolean roamMode() { return setMode(config.GENERAL.ROAM); }

    public boolean attackMode() { return setMode(config.GENERAL.OFFENSIVE); }

    public boolean attackMode(Npc npc) {
        return npc == null || npc.npcInfo.attackFormation == null ? attackMode()
                : setMode(config.GENERAL.OFFENSIVE.CONFIG, npc.npcInfo.attackFormation);
    }

    /** The host's own target choice (not a game request). */
    public void setTarget(Ship ship) { target = ship; }

    @Override
    public boolean isAttacking(Lockable other) {
        return attacking && super.isAttacking(other);
    }

    public boolean isAiming(Ship ship) {
        return ship != null && shipInfo.target == ship.address && ship.address != 0;
    }

    public void jumpPortal(Portal portal) {
        Requests.add("jump portal " + map.name + " -> " + (portal.target != null ? portal.target.name : "?") + " (#" + portal.id + ")");
    }
}
