// Stand-in of the host bot's SettingsManager: only what the plugin calls. Current map id and the pending next one (-1 none).
package com.github.manolo8.darkbot.core.manager;

public class SettingsManager {
    public int currMap = -1, nextMap = -1;
}
