// Stand-in of the host bot's MapNpc: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

public class MapNpc extends Npc {}
