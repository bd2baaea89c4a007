// Stand-in of the host bot's Capability: only what the plugin calls.
package com.github.manolo8.darkbot.core.api;

public enum Capability { ALL_KEYBINDS_SUPPORT }
