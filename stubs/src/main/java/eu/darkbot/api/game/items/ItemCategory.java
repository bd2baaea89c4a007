// Stand-in of the host API's ItemCategory: only what the plugin calls.
package eu.darkbot.api.game.items;

public enum ItemCategory { LASERS, SPECIAL_ITEMS, CPUS, SHIP_ABILITIES, DRONE_FORMATIONS }
