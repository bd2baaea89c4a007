/*
 * Settings for the Hades gate module: the repair range, keys for stickybomb reactions, an end-gate
 * ship config with the emperor HP at which to switch to it, a collect radius, a leader wait option
 * and a nested Kamikaze group. It implements HadesSettings by returning these fields. The kamikaze
 * HP and shield ranges come from two static constants, not from values the user can edit.
 */
package com.jalsaria.modules.hades;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.gui.tree.components.JPercentField;
import com.github.manolo8.darkbot.gui.tree.components.JShipConfigField;
import com.jalsaria.HadesSettings;

public class HadesConfig implements HadesSettings {

    /**
     * Repair range as fractions, 0.5 to 0.9 by default.
     */
    @Option("Repair")
    public Config.PercentRange REPAIR = new Config.PercentRange(0.5, 0.9);

    @Option(value = "Use emp on stickybomb effect", description = "Will emp when ship has stickybomb, leave key blank if you dont want this option")
    public Character EMP_KEY;

    @Option(value = "Use ish on stickybomb effect", description = "Will ish when ship has stickybomb, leave key blank if you dont want this option")
    public Character ISH_KEY;

    @Option("End gate config")
    public Config.ShipConfig ENG_GATE_CONFIG = new Config.ShipConfig();

    /**
     * HadesModule compares each emperor npc's hpPercent() against this value with <=, so 0.1
     * switches once any emperor is at 10% HP or lower.
     */
    @Option(value = "Switch to end gate config", description = "When emperor kristallon hp goes below this percent, bot will switch to end gate config")
    @Editor(JPercentField.class)
    public double SWITCH_END_CONFIG = 0.1;

    /**
     * Capped at 1500 in steps of 10; 0 disables collecting during fights.
     */
    @Option("Collect radius while fighting (0 to disable)")
    @Num(max = 1500, step = 10)
    public int COLLECT_RADIUS = 100;

    /**
     * Read in HadesModule.determineState only while the gate shows one portal, the hero leads the
     * group and the group is not full.
     */
    @Option(value = "Wait for other players (group leader)", description = "Only affects group leader. Waits for everyone to join the outfit before going in the green circle")
    public boolean WAIT_PLAYERS = false;

    @Option(value = "Kamikaze")
    public Kamikaze KAMIKAZE = new Kamikaze();

    @Override
    public int getCollectRadius() {
        return COLLECT_RADIUS;
    }

    @Override
    public int getKamikazeCooldown() {
        return KAMIKAZE.WAIT;
    }

    @Override
    public int getKamikazeMinNpcs() {
        return KAMIKAZE.MIN_AMOUNT;
    }

    @Override
    public boolean isKamikazeEnabled() {
        return KAMIKAZE.ENABLED;
    }

    /**
     * Returns the static 0–1 range, so every instance hands back the same object.
     */
    @Override
    public Config.PercentRange getKamikazeHpRange() {
        return Kamikaze.REPAIR_HP;
    }

    @Override
    public Config.PercentRange getKamikazeShieldRange() {
        return Kamikaze.REPAIR_SHIELD;
    }

    @Override
    public Config.PercentRange getHullRange() {
        return REPAIR;
    }

    public static class Kamikaze {

        /**
         * These are static and transient, so they are outside the saved per-user settings, and
         * each covers the full 0 to 1 range.
         */
        static final transient Config.PercentRange REPAIR_HP = new Config.PercentRange(0.0, 1.0);
        static final transient Config.PercentRange REPAIR_SHIELD = new Config.PercentRange(0.0, 1.0);

        @Option("Enable Kamikaze")
        public boolean ENABLED = false;

        /**
         * The ship config applied in the KAMIKAZE action; settings for the end gate override it
         * while the emperor is low.
         */
        @Option("Kamikaze config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig CONFIG = new Config.ShipConfig();

        /**
         * Cooldown in seconds.
         */
        @Option("Kamikaze cool down(seconds)")
        @Num(step = 1)
        public int WAIT = 30;

        /**
         * Read through getKamikazeMinNpcs.
         */
        @Option("Minimum npcs to use kamikaze on")
        @Num(step = 1)
        public int MIN_AMOUNT = 5;
    }
}
