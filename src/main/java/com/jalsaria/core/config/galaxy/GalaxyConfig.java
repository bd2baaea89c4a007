/*
 * Holds the galaxy gate settings and exposes them through HadesSettings, with each getter reading
 * one field of the General, Pet or Kamikaze groups. The constructor stores the new instance in the
 * static INSTANCE, which GalaxyInfo reads for MIN_LIVES and refreshSender. GALAXY_INFO maps gate
 * names to per-gate rows that are edited through GalaxyTable. Gate names sent through
 * refreshSender reach the table, which receives the same sender.
 */
package com.jalsaria.core.config.galaxy;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.config.types.Options;
import com.github.manolo8.darkbot.core.utils.Lazy;
import com.github.manolo8.darkbot.gui.tree.components.JListField;
import com.github.manolo8.darkbot.gui.tree.components.JPercentField;
import com.github.manolo8.darkbot.gui.tree.components.JShipConfigField;
import com.jalsaria.HadesSettings;
import com.jalsaria.InfoTableEditor;
import com.jalsaria.PetModeOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class GalaxyConfig implements HadesSettings {

    /**
     * Replaced on every construction, so the most recently built config wins; it is null until one
     * is built.
     */
    public static GalaxyConfig INSTANCE;

    public GalaxyConfig() {
        INSTANCE = this;
    }

    /**
     * Read by GalaxyInfo.canJumpIn; gates whose lives are known and below this value are not
     * entered.
     */
    @Option("Minimum lives to jump in gate")
    @Num(step = 1)
    public int MIN_LIVES;

    @Option
    @Editor(shared = true, value = GalaxyTable.class)
    public Map<String, GalaxyInfo> GALAXY_INFO = new HashMap<>();

    /**
     * Transient, so it is not saved with the config. GalaxyTable receives it, and refreshAllGates
     * and GalaxyInfo.refreshStatus send gate keys through it.
     */
    public transient Lazy<String> refreshSender = new Lazy<>();

    @Option("General")
    public General GENERAL = new General();

    @Option("Pet")
    public Pet PET = new Pet();

    @Option("Kamikaze")
    public Kamikaze KAMIKAZE = new Kamikaze();

    /**
     * Concatenates "Wave current/total" for the gates on the hero's current map, with no
     * separator. Gates whose totalWaves is 0 add an empty string, so the result is empty when no
     * gate qualifies.
     */
    public String getWaveSummary() {
        return GALAXY_INFO.values().stream()
                .filter(GalaxyInfo::isInCurrentMap)
                .map(e -> e.totalWaves == 0 ? "" : "Wave " + e.currentWave + "/" + e.totalWaves)
                .collect(Collectors.joining());
    }

    public void refreshAllGates() {
        // Sends every gate key, including gates not on the current map.
        GALAXY_INFO.keySet().forEach(s -> refreshSender.send(s));
    }

    @Override
    public Character getHotkey() {
        return GENERAL.SAFETY_ATTACK_KEY;
    }


    @Override
    public int getPetMode() {
        return PET.MODE;
    }

    @Override
    public boolean isPetForOddPriorityBoxes() {
        return PET.PET_BOX_COLLECTING_ONLY;
    }

    @Override
    public int getCollectRadius() {
        return GENERAL.COLLECTING_RADIUS;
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

    @Override
    public Config.PercentRange getHullRange() {
        return GENERAL.REPAIR;
    }

    @Override
    public Config.PercentRange getKamikazeHpRange() {
        return KAMIKAZE.REPAIR_HP;
    }

    @Override
    public Config.PercentRange getKamikazeShieldRange() {
        return KAMIKAZE.REPAIR_SHIELD;
    }

    public static class GalaxyTable extends InfoTableEditor<GalaxyInfo> {

        /**
         * Column 0 is widened to 120 px, and rows sort by column 1 descending, then by column 2
         * ascending.
         */
        public GalaxyTable(GalaxyConfig cfg) {
            super(GalaxyInfo.class, cfg.GALAXY_INFO, cfg.refreshSender);
            this.getColumnModel().getColumn(0).setPreferredWidth(120);
            this.getRowSorter().setSortKeys(Arrays.asList(
                    new RowSorter.SortKey(1, SortOrder.DESCENDING),
                    new RowSorter.SortKey(2, SortOrder.ASCENDING)
            ));
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Columns 0 and 3 are read-only; every other column can be edited.
            return column > 0 && column != 3;
        }
    }

    public static class General {
        @Option("Attack config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig ATTACK_CONFIG = new Config.ShipConfig();

        @Option("Repair/run config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig REPAIR_CONFIG = new Config.ShipConfig();

        @Option("Roam config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig ROAM_CONFIG = new Config.ShipConfig();

        @Option("End gate config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig END_GATE_CONFIG = new Config.ShipConfig();

        /**
         * Defaults to keeping HP between 60 % and 90 %.
         */
        @Option("Keep HP between")
        public Config.PercentRange REPAIR = new Config.PercentRange(.6, .9);

        /**
         * 0 disables box collecting while killing; the editor limits the value to 2000 in steps of
         * 50.
         */
        @Option(value = "Radius of collecting boxes while killing", description = "set '0' to disable")
        @Num(max = 2_000, step = 50)
        public int COLLECTING_RADIUS = 150;

        @Option(value = "Safe distance to others npc when target is running")
        @Num(min = 100, max = 5_000)
        public int SAFE_RADIUS = 750;

        @Option(value = "Don't let npc fly to corner")
        public boolean DONT_LET_FLY_CORNER = false;

        @Option(value = "Escaping npc radius modifier", description = "Will use given % of original npc radius while npc is escaping")
        @Editor(JPercentField.class)
        public double ESCAPING_RADIUS_MODIFIER = 0.9;

        @Option(value = "In-game attack key", description = "Will click attack key if ship for no reason isn't attacking, left empty to disable")
        public Character SAFETY_ATTACK_KEY = '\u0011';

        /**
         * Counted in minutes; 0 disables the refresh.
         */
        @Option(value = "Trigger refresh if gate is bugged for X min",
                description = "Will trigger refresh if gate is bugged for > X minutes, set 0 to disable")
        @Num(step = 1)
        public int REFRESH_AFTER = 5;

        /**
         * Counted in seconds; 0 disables it.
         */
        @Option(value = "Ignore npc if have 0hp(npc bug) for X seconds", description = "Set 0 to disable")
        @Num(max = 2_000)
        public int REFRESH_NPC_BUG = 0;

        @Option(value = "Keep ignored Npc for X seconds")
        @Num(max = 2_000)
        public int IGNORE_NPC_FOR = 60;
    }

    public static class Pet {
        /**
         * Stored as an index into the options listed by PetModeOptions.
         */
        @Option("Use pet")
        @Editor(JListField.class)
        @Options(PetModeOptions.class)
        public int MODE = 0;

        /**
         * Odd priorities are values such as −3, −1, 1 and 3.
         */
        @Option(value = "Pet only for odd priority boxes", description = "Will wait for pet to pick up any box with an odd (...-3, -1, 1, 3...) priority")
        public boolean PET_BOX_COLLECTING_ONLY = true;
    }

    public static class Kamikaze {
        @Option(value = "Enable Kamikaze")
        public boolean ENABLED = false;

        @Option(value = "Kamikaze config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig CONFIG = new Config.ShipConfig();

        /**
         * Defaults to keeping hit points between 65 % and 90 % during kamikaze.
         */
        @Option(value = "Keep hit points between")
        public Config.PercentRange REPAIR_HP = new Config.PercentRange(.65, .9);

        /**
         * Defaults to keeping shields between 50 % and 95 % during kamikaze.
         */
        @Option(value = "Keep shields between")
        public Config.PercentRange REPAIR_SHIELD = new Config.PercentRange(.5, .95);

        /**
         * Counted in seconds between kamikaze uses.
         */
        @Option("Kamikaze cool down(seconds)")
        @Num(step = 1)
        public int WAIT = 30;

        @Option(value = "Minimum npcs to use kamikaze on")
        @Num(step = 1)
        public int MIN_AMOUNT = 5;

    }
}
