// Stand-in of the host bot's Map: only what the plugin calls. links: ids of the maps its portals lead to.
package com.github.manolo8.darkbot.core.objects;

import eu.darkbot.api.game.other.GameMap;

import java.util.ArrayList;
import java.util.List;

public class Map implements GameMap {
    public int id;
    public String name;
    public boolean gg;
    public List<Integer> links = new ArrayList<>();

    public Map() {}

    public Map(int id, String name, boolean gg) {
        this.id = id;
        this.name = name;
        this.gg = gg;
    }

    @Override public int getId() { return id; }

    @Override public String getName() { return name; }

    @Override public String toString() { return name; }
}
