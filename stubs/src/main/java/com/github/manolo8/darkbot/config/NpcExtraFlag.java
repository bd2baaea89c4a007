// Stand-in of the host bot's NpcExtraFlag: only what the plugin calls.
package com.github.manolo8.darkbot.config;

public interface NpcExtraFlag {
    String getName();

    String getShortName();

    String getDescription();

    /** The key a flag is stored under in an npc's extra set: the enum constant name. */
    default String getId() {
        return this instanceof Enum<?> e ? e.name() : getShortName();
    }
}
