// Stand-in of the host bot's EternalBlacklightProxy (the eternal gate's game state): only what the plugin calls.
package com.github.manolo8.darkbot.core.objects.facades;

import java.util.ArrayList;
import java.util.List;

public class EternalBlacklightProxy {
    public int currentWave, furthestWave, cpuCount, boosterPoints;
    public List<Booster> activeBoosters = new ArrayList<>(), boostersOptions = new ArrayList<>();

    public static class Booster {
        public String category;
        public int percentage;
    }
}
