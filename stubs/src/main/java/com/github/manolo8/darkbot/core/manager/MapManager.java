// Stand-in of the host bot's MapManager: only what the plugin calls.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.config.SafetyInfo;
import com.github.manolo8.darkbot.core.entities.Barrier;
import com.github.manolo8.darkbot.core.entities.Entity;

import java.util.ArrayList;
import java.util.List;

public class MapManager {
    public static int internalWidth = 21000, internalHeight = 13100;
    public final EntityList entities = new EntityList();
    public final List<SafetyInfo> safeties = new ArrayList<>();
    /** Round areas the hero must not move into. */
    public final List<Barrier> avoids = new ArrayList<>();

    /** The entity is the one selected in game. */
    public boolean isTarget(Entity entity) {
        HeroManager hero = HeroManager.instance;
        return entity != null && entity.address != 0 && hero != null && hero.shipInfo.target == entity.address;
    }
}
