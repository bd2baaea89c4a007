/*
 * Scores candidate positions for navigation by penalising closeness to map edges, unreachable
 * spots, nearby mines and overlap with non-timed NPC radii. The edge and mine penalties are scaled
 * by NPC counts, and for an isolated UberKristallon it can instead reward distance from other
 * timed ships. It relies on the npcs, drive and hero members it inherits.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.Mine;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.utils.Location;
import com.jalsaria.modules.eternal.EternalGate;

import java.util.List;

public class MineAvoidingScorer extends NavigationController {

    private final List<Mine> mines;
    private final NpcTracker stats;
    private final EternalGate eternalGate;


    public MineAvoidingScorer(Main main, NpcTracker stats, EternalGate eternalGate) {
        super(main);

        this.mines = main.mapManager.entities.mines;
        this.stats = stats;
        this.eternalGate = eternalGate;
    }

    @Override
    protected double scoreLocation(Location pos, Entity target) {
        double score = 0;

        //Anti run to corner
        double distFromCorner = Math.max(0, 1000 - pos.x) + Math.max(0, 1000 - pos.y)
                + Math.max(0, 1000 - (MapManager.internalWidth - pos.x))
                + Math.max(0, 1000 - (MapManager.internalHeight - pos.y));
        // Untimed NPC count, never below 3, used as a multiplier.
        long cyclePassedNPCs = Math.max(npcs.size() - stats.getTimedShipCount(), 3);
        score -= distFromCorner * cyclePassedNPCs * normalizedDistanceFromCenter(pos) * 1000;

        // Positions the drive cannot reach are pushed far down, scaled by the number of NPCs.
        if (!drive.canMove(pos)) score -= 100000 * npcs.size();

        // Each mine within 600 units subtracts (600 − distance) × 100 × cyclePassedNPCs; for
        // example, a mine 400 units away subtracts 20 000 × cyclePassedNPCs.
        score -= mines.stream().mapToDouble(m -> Math.max(0, 600 - m.locationInfo.now.distance(pos))).sum() * 100
                * cyclePassedNPCs;

        // With exactly one nearby UberKristallon left of two, prefer spots far from the other timed ships
        if (eternalGate.settings.MISCELLANEOUS.TRY_TO_SPLIT_UK && npcs.size() == 2 && npcs.stream().filter(n -> NpcTracker.isShipInTimer(n) &&
                n.playerInfo.username.contains("UberKristallon") && n.locationInfo.distance(hero) < 18000).count() == 1) {
            score += npcs.stream().filter(n -> target != n && NpcTracker.isShipInTimer(n))
                    .mapToDouble(n -> n.locationInfo.distance(pos) * 80).sum();
        } else {
            // Otherwise, subtracts how deep the position sits inside the radius of each untimed
            // NPC other than the target.
            score -= npcs.stream().filter(n -> target != n).filter(n -> !NpcTracker.isShipInTimer(n))
                    .mapToDouble(n -> Math.max(0, n.npcInfo.radius - n.locationInfo.now.distance(pos))).sum();
        }

        return score;
    }


}
