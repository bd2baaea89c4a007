/*
 * Scores positions for a Hades gate fight and chooses its portal. Within 1000 units of an NPC
 * whose name contains "Emperor Lordakium", the score is only the scaled distance from the map
 * centre. Otherwise the base score is lowered for each nearby ship whose polarity differs from the
 * hero's. goToPortal travels to the portal closest to (0, 0).
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.modules.utils.PortalJumper;

import java.util.Comparator;
import java.util.List;

public class HadesGateScorer extends NavigationController {
    private final List<Ship> ships;
    private final List<Portal> portals;
    private final PortalJumper portalJumper;

    public HadesGateScorer(Main main) {
        super(main);
        ships = main.mapManager.entities.ships;
        portals = main.mapManager.entities.portals;
        portalJumper = new PortalJumper(main.hero);
    }


    @Override
    protected double scoreLocation(Location loc, Entity target) {
        if(target instanceof Npc && ((Npc)target).playerInfo.username.contains("Emperor Lordakium") && loc.distance(target) < 1000) {
            // The base score and the polarity penalty are both skipped here.
            return normalizedDistanceFromCenter(loc) * 1000;
        }
        double score = super.scoreLocation(loc, target);

        EffectManager.Effect polarity = getPolarity(hero);
        if(polarity != null){
            // Example: a differing ship 400 units away subtracts (1000 - 400) * 100 = 60000. Ships
            // 1000 or more away add nothing.
            score -= ships.stream()
                    .filter(s -> hasOppositePolarity(polarity, s))
                    .mapToDouble(s -> Math.max(0, 1000 - s.locationInfo.distance(loc)) * 100.).sum();
        }

        return score;
    }

    private boolean hasOppositePolarity(EffectManager.Effect polarity, Ship s) {
        // A ship with neither polarity effect yields null, so it counts as differing from a hero
        // who has a polarity.
        return getPolarity(s) != polarity;
    }

    private static EffectManager.Effect getPolarity(Ship s) {
        EffectManager.Effect polarity = null;
        // Positive is checked first, so a ship showing both effects is treated as positive.
        if(s.hasEffect(EffectManager.Effect.POLARITY_POSITIVE)){
            polarity = EffectManager.Effect.POLARITY_POSITIVE;
        } else if(s.hasEffect(EffectManager.Effect.POLARITY_NEGATIVE)){
            polarity = EffectManager.Effect.POLARITY_NEGATIVE;
        }
        return polarity;
    }

    @Override
    public boolean goToPortal(boolean jumpOut) {
        // Only entering is supported, so a caller asking to leave gets an exception.
        if (jumpOut) throw new UnsupportedOperationException("Hades gate does not support jumping out");
        // With no portals listed, nothing happens and the method still returns true.
        portals.stream()
                .min(Comparator.comparingDouble(p -> p.locationInfo.distance(0, 0)))
                .ifPresent(portalJumper::travelAndJump);
        return true;
    }
}
