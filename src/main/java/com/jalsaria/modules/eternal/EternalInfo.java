/*
 * Holds one booster's current and next boost and its priority; EternalGate reads currentBoost as a
 * percent when scaling the veteran HP threshold.
 */
package com.jalsaria.modules.eternal;

import com.github.manolo8.darkbot.config.types.Option;

@Option(value = "Booster name")
public class EternalInfo {

    @Option(value = "Current boost")
    public int currentBoost;
    @Option(value = "Next boost")
    public int nextBoost;

    @Option(value = "Priority", description = "With equal priority, will choose higher amount of boost")
    public int priority;

    public transient int usedBoost;
    public transient boolean boostActive;

}
