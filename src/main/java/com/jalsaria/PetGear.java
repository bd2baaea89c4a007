package com.jalsaria;

import com.github.manolo8.darkbot.gui.utils.Strings;

/**
 * Pet gear entries, each pairing a camel-case key with a level difference from 0 to +4.
 */
public enum PetGear {
    BASE_MODULE("baseModule", 0),
    SOLAR_MODULE("solarModule", +1),
    STORAGE_MODULE("storageModule", +1),
    PROMETIUM_COLLECTOR("prometiumCollector", +1),
    ENDURIUM_COLLECTOR("enduriumCollector", +1),
    TERBIUM_COLLECTOR("terbiumCollector", +1),
    PROMETID_REFINERY("prometidRefinery", +2),
    DURANIUM_REFINERY("duraniumRefinery", +2),
    PROMERIUM_REFINERY("promeriumRefinery", +3),
    XENOMIT_MODULE("xenoModule", +3),
    SEPROM_REFINERY("sepromRefinery", +4);

    /**
     * This is the constructor's key, such as "baseModule", not Enum.name(); toString uses name()
     * instead.
     */
    public final String name;
    public final int levelDiff;

    PetGear(String name, int levelDiff) {
        this.name = name;
        this.levelDiff = levelDiff;
    }

    @Override
    public String toString() {
        // Lowercases the constant name and swaps underscores for spaces, so SEPROM_REFINERY
        // becomes "seprom refinery" before it goes to Strings.capitalize.
        return Strings.capitalize(name().toLowerCase().replace("_", " "));
    }

}
