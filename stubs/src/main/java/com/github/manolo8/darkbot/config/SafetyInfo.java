// Stand-in of the host bot's SafetyInfo (a safe spot: portal, station or base): only what the plugin calls.
package com.github.manolo8.darkbot.config;

import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.modules.utils.SafetyFinder;

public class SafetyInfo {
    public Type type = Type.PORTAL;
    public CbsMode cbsMode = CbsMode.ALLY;
    public SafetyFinder.Escaping runMode = SafetyFinder.Escaping.ENEMY;
    public double x, y, distance, radius = 300;
    public transient Entity entity;

    public double radius() {
        return radius;
    }

    public enum Type { PORTAL, CBS, STATION }

    public enum CbsMode { ALLY, ALLY_NEUTRAL, ALWAYS }
}
