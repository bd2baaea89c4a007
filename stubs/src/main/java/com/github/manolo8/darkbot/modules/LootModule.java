// Stand-in of the host bot's LootModule: kills npcs of the npc table on the working map, roams to the best-scored spot.
package com.github.manolo8.darkbot.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.itf.Module;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.utils.Drive;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.modules.utils.NpcAttacker;

import java.util.Comparator;
import java.util.List;

public class LootModule implements Module {
    protected Main main;
    protected HeroManager hero;
    protected Drive drive;
    protected List<Npc> npcs;
    public NpcAttacker attacker;

    @Override
    public void install(Main main) {
        this.main = main;
        this.hero = main.hero;
        this.drive = hero.drive;
        this.npcs = main.mapManager.entities.npcs;
        this.attacker = new NpcAttacker(main);
    }

    /** On the working map; otherwise hands travel to a MapModule. */
    protected boolean checkMap() {
        int working = main.config.GENERAL.WORKING_MAP;
        if (hero.map.id == working) return true;
        main.setModule(new MapModule()).setTarget(main.starManager.byId(working));
        return false;
    }

    @Override
    public void tick() {
        if (!checkMap()) return;
        attacker.target = npcs.stream().filter(n -> n.npcInfo.kill && !n.removed)
                .min(Comparator.<Npc>comparingInt(n -> n.npcInfo.priority).thenComparingDouble(n -> n.locationInfo.distance(hero)))
                .orElse(null);
        if (attacker.hasTarget()) {
            Npc t = attacker.target;
            hero.attackMode(t);
            drive.move(Location.of(t.locationInfo.now, t.locationInfo.now.angle(hero.locationInfo.now) + 0.2, attacker.modifyRadius(t.npcInfo.radius)));
            attacker.doKillTargetTick();
        } else {
            hero.roamMode();
            if (drive.isMoving()) return;
            Location best = null;
            for (int i = 0; i < 10; i++) {
                Location l = new Location(Drive.RANDOM.nextDouble() * MapManager.internalWidth, Drive.RANDOM.nextDouble() * MapManager.internalHeight);
                if (best == null || score(l) > score(best)) best = l;
            }
            drive.move(best);
        }
    }

    /** Higher is better: away from npcs not to kill, and reachable. */
    protected double score(Location loc) {
        return (drive.canMove(loc) ? 0 : -1e6) - npcs.stream().filter(n -> !n.npcInfo.kill)
                .mapToDouble(n -> Math.max(0, n.npcInfo.radius - n.locationInfo.now.distance(loc))).sum();
    }

    @Override
    public boolean canRefresh() {
        return !attacker.hasTarget();
    }

    @Override
    public String status() {
        return attacker.hasTarget() ? attacker.status() : "Roaming";
    }
}
