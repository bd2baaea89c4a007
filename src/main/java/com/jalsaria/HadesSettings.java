package com.jalsaria;

import com.github.manolo8.darkbot.config.Config;

/**
 * Only getHullRange must be implemented. The other defaults mean unset: a null hotkey and null
 * ranges, zero radius, pet mode and kamikaze numbers, and kamikaze and odd-box pet off.
 */
public interface HadesSettings {

    Config.PercentRange getHullRange();

    default Character getHotkey() { return null; }

    default int getPetMode() { return 0; }
    default int getCollectRadius() { return 0; }

    default boolean isPetForOddPriorityBoxes() { return false; }

    default int getKamikazeCooldown() { return 0; }
    default int getKamikazeMinNpcs() { return 0; }

    default boolean isKamikazeEnabled() { return false; }

    default Config.PercentRange getKamikazeHpRange() { return null; }
    default Config.PercentRange getKamikazeShieldRange() { return null; }

}
