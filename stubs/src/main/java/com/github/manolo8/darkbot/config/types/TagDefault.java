// Stand-in of the host bot's TagDefault: only what the plugin uses.
package com.github.manolo8.darkbot.config.types;

/** What an unset player tag setting matches: NONE = no player. */
public enum TagDefault {
    NONE
}
