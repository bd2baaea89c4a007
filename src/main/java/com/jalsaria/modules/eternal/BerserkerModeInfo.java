/*
 * Holds per-NPC settings for the ability mode. Instances are stored as values in the string-keyed
 * BERSERKER_ALIENS_INFO map of EternalConfig.BerserkerMode and edited as rows of
 * BerserkerInfoTable. Each field is an integer bounded by its @Num maximum.
 */
package com.jalsaria.modules.eternal;

import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;

@Option("Npc")
public class BerserkerModeInfo {

    @Option(value = "Abl wave", description = "Use ability starting from wave, set 0 to disable")
    @Num(max = 1000, step = 10)
    public int ABILITY_RADIUS_WAVE = 0;

    @Option(value = "Abl radius", description = "Radius when using an ability")
    @Num(max = 2000, step = 10)
    public int ABILITY_RADIUS = 570;

    /**
     * Value is in milliseconds, from 0 to 10000 in steps of 100.
     */
    @Option(value = "Set radius back before (ms)", description = "Back to (normal/CD Abl radius) before ability ends in milliseconds")
    @Num(max = 10000, step = 100)
    public int BACK_TO_NORMAL_RADIUS_BEFORE = 1000;

    @Option(value = "CD Abl wave", description = "Wave from use CD abl radius instead of from NPC table one")
    @Num(max = 1000, step = 10)
    public int NON_ABILITY_RADIUS_WAVE = 101;

    @Option(value = "CD Abl radius", description = "Radius to use instead of from NPC table one if ability is on cooldown")
    @Num(max = 2000, step = 10)
    public int NON_ABILITY_RADIUS = 1200;

}
