package com.jalsaria;

import com.github.manolo8.darkbot.config.ConfigEntity;

public class GameSetup {

    /**
     * The gate modules revive in the gate (revive location 1), as GalaxyModule forces on every
     * gate tick. Callers send ConfigEntity.changed() afterwards when the change must be shown.
     */
    public static void initialize() {
        // Writes the shared host config in place; nothing here keeps or restores the earlier
        // value.
        ConfigEntity.INSTANCE.getConfig().GENERAL.SAFETY.REVIVE_LOCATION = 1;
    }
}
