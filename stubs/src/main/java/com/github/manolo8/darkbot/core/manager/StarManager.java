// Stand-in of the host bot's StarManager (the map graph): only what the plugin calls.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.config.types.suppliers.OptionList;
import com.github.manolo8.darkbot.core.objects.Map;
import eu.darkbot.api.game.other.GameMap;
import eu.darkbot.api.managers.StarSystemAPI;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class StarManager implements StarSystemAPI {
    private static StarManager instance;
    public final List<Map> maps = new ArrayList<>();

    public StarManager() {
        instance = this;
    }

    public static StarManager getInstance() {
        return instance;
    }

    /** An unknown id gives a map named "Unknown <id>". */
    public Map byId(int id) {
        return maps.stream().filter(m -> m.id == id).findFirst().orElseGet(() -> new Map(id, "Unknown " + id, false));
    }

    /** An unknown name gives a map with id -1. */
    public Map byName(String name) {
        return maps.stream().filter(m -> m.name.equals(name)).findFirst().orElseGet(() -> new Map(-1, name, false));
    }

    @Override
    public Optional<GameMap> findMap(String name) {
        return maps.stream().filter(m -> m.name.equals(name)).findFirst().map(m -> m);
    }

    /** Portal jumps from map from to map to along links; -1 if unreachable. */
    public int hops(int from, int to) {
        java.util.Map<Integer, Integer> seen = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        seen.put(from, 0);
        queue.add(from);
        while (!queue.isEmpty()) {
            int m = queue.poll();
            if (m == to) return seen.get(m);
            for (int next : byId(m).links)
                if (seen.putIfAbsent(next, seen.get(m) + 1) == null) queue.add(next);
        }
        return -1;
    }

    /** Map choice for an int (map id) setting. */
    public static class MapList extends OptionList<Integer> {
        @Override public Integer getValue(String text) { return instance.byName(text).id; }

        @Override public String getText(Integer id) { return id == null ? null : instance.byId(id).name; }

        @Override public List<String> getOptions() {
            return instance.maps.stream().map(m -> m.name).collect(Collectors.toList());
        }
    }
}
