// Stand-in of the host bot's entity lists of the current map: only what the plugin calls.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.core.entities.Barrier;
import com.github.manolo8.darkbot.core.entities.BattleStation;
import com.github.manolo8.darkbot.core.entities.Box;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.Mine;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import eu.darkbot.api.game.entities.StaticEntity;
import eu.darkbot.api.managers.EntitiesAPI;

import java.util.ArrayList;
import java.util.List;

public class EntityList implements EntitiesAPI {
    public final List<Npc> npcs = new ArrayList<>();
    public final List<Ship> ships = new ArrayList<>();
    public final List<Portal> portals = new ArrayList<>();
    public final List<Box> boxes = new ArrayList<>();
    public final List<Mine> mines = new ArrayList<>();
    public final List<Barrier> barriers = new ArrayList<>();
    public final List<Entity> basePoints = new ArrayList<>();
    public final List<BattleStation> battleStations = new ArrayList<>();
    public final List<StaticEntity> staticEntities = new ArrayList<>();

    @Override public List<Portal> getPortals() { return portals; }

    public List<StaticEntity> getStaticEntities() { return staticEntities; }
}
