// Stand-in of the host bot's FakeNpc: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

public class FakeNpc extends Npc {}
