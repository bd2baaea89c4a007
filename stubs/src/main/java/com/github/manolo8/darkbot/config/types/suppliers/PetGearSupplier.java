// Stand-in of the host bot's PetGearSupplier: only what the plugin uses.
package com.github.manolo8.darkbot.config.types.suppliers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Pet gears by id, for an int setting. */
public class PetGearSupplier extends OptionList<Integer> {

    public enum Gears {
        PASSIVE(1, "Passive"),
        GUARD(2, "Guard"),
        LOOTER(3, "Auto looter"),
        COLLECTOR(4, "Resource collector"),
        ENEMY_LOCATOR(5, "Enemy locator"),
        RESOURCE_LOCATOR(6, "Resource locator"),
        REPAIR(8, "Repair"),
        KAMIKAZE(9, "Kamikaze"),
        COMBO_REPAIR(10, "Combo repair");

        private final int id;
        private final String text;

        Gears(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final List<String> OPTIONS = Arrays.stream(Gears.values()).map(Gears::toString).collect(Collectors.toList());

    @Override
    public Integer getValue(String text) {
        return Arrays.stream(Gears.values()).filter(g -> g.text.equals(text)).map(Gears::getId).findFirst().orElse(null);
    }

    @Override
    public String getText(Integer id) {
        return Arrays.stream(Gears.values()).filter(g -> id != null && g.id == id).map(Gears::toString).findFirst().orElse(null);
    }

    @Override
    public List<String> getOptions() {
        return OPTIONS;
    }
}
