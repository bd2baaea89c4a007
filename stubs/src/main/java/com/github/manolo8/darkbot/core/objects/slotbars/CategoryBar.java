// Stand-in of the host bot's CategoryBar (every item by category): only what the plugin calls.
package com.github.manolo8.darkbot.core.objects.slotbars;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;

public class CategoryBar {
    public final java.util.Map<CategoryType, Category> categories = new EnumMap<>(CategoryType.class);

    /** Null when the game shows no such category. */
    public Category get(CategoryType type) {
        return categories.get(type);
    }

    public Optional<Item> findItemById(String id) {
        return categories.values().stream().flatMap(c -> c.items.stream()).filter(i -> i.id.equals(id)).findFirst();
    }

    public enum CategoryType { LASERS, SPECIAL_ITEMS, CPUS, SHIP_ABILITIES, DRONE_FORMATIONS }

    public static class Category {
        public final List<Item> items = new ArrayList<>();
    }
}
