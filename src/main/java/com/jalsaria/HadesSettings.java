package com.jalsaria;

import com.github.manolo8.darkbot.config.Config;

/**
 * Only getHullRange must be implemented. The other defaults mean unset: a null hotkey and null
 * ranges, zero bounds, and repair and boost off.
 */
public interface HadesSettings {

    Config.PercentRange getHullRange();

    default Character getHotkey() { return null; }

    default int getMinHealth() { return 0; }
    default int getMaxHealth() { return 0; }

    default boolean isRepairEnabled() { return false; }

    default int getMinShield() { return 0; }
    default int getMaxShield() { return 0; }

    default boolean isUseBoost() { return false; }

    default Config.PercentRange getHealthRange() { return null; }
    default Config.PercentRange getShieldRange() { return null; }

}
