package com.jalsaria;

import com.github.manolo8.darkbot.config.NpcExtraFlag;

/**
 * Kamikaze flags of the NPC table, counted by NpcTracker.scan. Same pattern as FollowFlags.
 */
public enum NpcFlag implements NpcExtraFlag {
    /**
     * Each constant is a separate flag an npc can carry; which one is set decides which count in
     * NpcTracker.scan it joins.
     */
    USE_KAMIKAZE("K", "Kamikaze", "Pet kamikaze on this npc when enough flagged npcs are grouped"),
    USE_CORNER_KAMIKAZE("KC", "Kami Corner", "Pet kamikaze on this npc while the flagged npcs stay in the corner"),
    WAIT_CENTER("WK", "Kami Wait-center", "Pet kamikaze on this npc while it waits at the map center"),
    ;

    private final String shortName;
    /**
     * getName returns this display label, not the constant identifier.
     */
    private final String name;
    private final String description;

    /**
     * Labels are final and set only from the constant list.
     */
    NpcFlag(String shortName, String name, String description) {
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
