package com.jalsaria;

import com.github.manolo8.darkbot.config.NpcExtraFlag;

/**
 * Guardian's flag of the NPC table, read by FollowLifeSaver when "respect extra flags" is on.
 * Same pattern as FollowFlags.
 */
public enum FollowExtraFlags implements NpcExtraFlag {
    /**
     * Saved NPC configs name the constant itself (the tests use "USE_KAMIKAZE" for NpcFlag), so
     * renaming it unflags those npcs.
     */
    USE_LIFE_SAVER("LS", "Use life-saver", "Life-saver items are used when this npc attacks you"),
    ;

    private final String shortName;
    /**
     * getName returns this display label, not the constant identifier.
     */
    private final String name;
    private final String description;

    /**
     * The three labels are final and set only here, so each flag keeps exactly the strings written
     * in its constant.
     */
    FollowExtraFlags(String shortName, String name, String description) {
        this.shortName = shortName;
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
