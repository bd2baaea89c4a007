/*
 * Adjusts NavigationController's location scoring for follow mode. For battle-station targets,
 * spots near other stations are penalised. For NPC targets, spots very close to the followed ship
 * are penalised. For any other target, spots lose score by distance from the target ship's
 * destination.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.BattleStation;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.utils.Location;
import com.jalsaria.modules.follow.FollowModule;

public class FollowTargetScorer extends NavigationController {
    private final FollowModule followModule;

    public FollowTargetScorer(Main main, FollowModule followModule) {
        super(main);
        this.followModule = followModule;
    }

    @Override
    protected double scoreLocation(Location loc, Entity target) {
        // Each other station within 600 subtracts 600 minus its distance. Example: a spot 200 from
        // one other station scores -400.
        if (target instanceof BattleStation) {
            return -main.mapManager.entities.battleStations.stream()
                    .filter(station -> target != station)
                    .mapToDouble(station -> Math.max(0, 600. - station.locationInfo.now.distance(loc))).sum();
        }

        double score = super.scoreLocation(loc, target);
        if (followModule.followedShip != null && target instanceof Npc) {
            // The penalty shrinks by 100 per unit of distance, so it only applies within 8 units.
            // Example: 3 units away subtracts 500.
            score -= Math.max(0, 800. - loc.distance(followModule.followedShip) * 100.);
        }

        if (!(target instanceof Npc)) {
            // Here a non-NPC target is cast to Ship, since battle stations have already returned
            // above. Each unit from the ship's destination costs 100.
            score = score - loc.distance(((Ship) target).shipInfo.destination) * 100;
        }

        return score;
    }
}
