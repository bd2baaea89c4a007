/*
 * Holds user settings grouped into nested option classes, which the config UI renders from their
 * @Option, @Num, @Editor and @Options annotations. HadesSettings is served by returning ATTACK_KEY
 * as the hotkey, REPAIR as the hull range and COLLECT_RADIUS as the collect radius. Each of the
 * two maps is edited in a table editor that receives the map together with a transient Lazy
 * signal; notifyChanged sends keys on the ETERNAL_INFO signal. OptionList subclasses convert the
 * enum fields to and from UI text.
 */
package com.jalsaria.modules.eternal;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.config.types.Options;
import com.github.manolo8.darkbot.config.types.Placeholder;
import com.github.manolo8.darkbot.config.types.suppliers.OptionList;
import com.github.manolo8.darkbot.core.utils.Lazy;
import com.github.manolo8.darkbot.gui.tree.components.JCheckboxListField;
import com.github.manolo8.darkbot.gui.tree.components.JListField;
import com.github.manolo8.darkbot.gui.tree.components.JPercentField;
import com.github.manolo8.darkbot.gui.utils.Strings;
import com.jalsaria.InfoTableEditor;
import com.jalsaria.HadesSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

@SuppressWarnings("unused")
public class EternalConfig implements HadesSettings {

    @Option(value = "In-game attack key", description = "Will click attack key if ship for no reason isn't attacking, left empty to disable")
    public Character ATTACK_KEY = 17;

    @Option(value = "CPU key", description = "Key to trigger cpu to enter gate")
    public Character CPU_KEY = null;

    /**
     * getHullRange also returns this range. The defaults are 0.6 to 0.9.
     */
    @Option("Keep HP between")
    public Config.PercentRange REPAIR = new Config.PercentRange(0.6, 0.9);

    @Option("Repair if shield under")
    @Editor(JPercentField.class)
    public double SHIELD = 0.4;

    /**
     * The value ranges from 0 to 1000 in steps of 10.
     */
    @Option("Suicide at wave")
    @Num(max = 1000, step = 10)
    public int SUICIDE_AT_WAVE = 0;

    @Option(value = "Farm until cpus above", description = "Farms keys with loot & collect module after reaching 0 cpus")
    @Num(step = 1)
    public int FARM_KEYS_TO = 5;

    @Option("Npc lock difference")
    @Num(max = 1000, min = 50)
    public int NPC_LOCK_DIFF = 100;

    @Option("Rejump gate after wave with mines")
    public boolean REJUMP_AFTER_MINES_WAVE = false;

    @Option("Collect resources after each wave")
    public boolean COLLECT_AFTER_WAVE = false;

    @Option("Collect resources in radius while fighting")
    @Num(max = 1000, step = 10)
    public int COLLECT_RADIUS = 150;

    @Option("Orcus/Berserker mode(KD)")
    public BerserkerMode BERSERKER_MODE = new BerserkerMode();

    @Option("Ish ability")
    public Ish ISH = new Ish();

    @Option("Emp ability")
    public Emp EMP = new Emp();

    @Option("Pet")
    public Pet PET = new Pet();

    @Option("Boss Mode (strokelight barrage)")
    public BossMode BOSS = new BossMode();

    @Option("Energy leech")
    public EnergyLeech LEECH = new EnergyLeech();

    @Option("Solace ability")
    public SolaceAbility SOLACE = new SolaceAbility();

    @Option("Orcus ability")
    public OrcusAbility ORCUS = new OrcusAbility();

    @Option("Miscellaneous")
    public Miscellaneous MISCELLANEOUS = new Miscellaneous();

    @Option
    @Editor(value = EternalInfoTable.class, shared = true)
    public Map<String, EternalInfo> ETERNAL_INFO = new HashMap<>();

    /**
     * Marked transient so it is not serialized with the settings. A fresh Lazy is created with
     * each instance.
     */
    public transient Lazy<String> configChangeSignal = new Lazy<>();

    /**
     * Sends the key on the same Lazy that EternalInfoTable is built with.
     */
    public void notifyChanged(String key) {
        configChangeSignal.send(key);
    }

    @Override
    public Character getHotkey() {
        return ATTACK_KEY;
    }

    @Override
    public Config.PercentRange getHullRange() {
        return REPAIR;
    }

    @Override
    public int getCollectRadius() {
        return COLLECT_RADIUS;
    }

    public static class Ish {

        @Option("Use ISH on aliens")
        @Editor(JCheckboxListField.class)
        @Options(NpcTypeOptions.class)
        public Set<NpcType> NPC_TYPE_TRIGGER = Collections.emptySet();

        @Option("Ish key")
        public Character KEY = null;

        @Option("Use only if hero health is below")
        @Editor(JPercentField.class)
        public double HEALTH_BELOW = 0.5;

        @Option("Have turbo mine CPU")
        public boolean TURBO_MINE_CPU = false;
    }

    public static class Emp {

        @Option("Use EMP on aliens")
        @Editor(JCheckboxListField.class)
        @Options(NpcTypeOptions.class)
        public Set<NpcType> NPC_TYPE_TRIGGER = Collections.emptySet();

        @Option("Emp key")
        public Character KEY = null;

        @Option("Use only if hero health is below")
        @Editor(JPercentField.class)
        public double HEALTH_BELOW = 0.5;
    }

    public static class Pet {

        @Option("Use while killing any NPC")
        public boolean NPC = false;

        @Option("Use while on boss mode")
        public boolean STROKELIGHT = false;

        @Option("Use pet to repair using combo module")
        public boolean REPAIR = false;
    }

    public static class BossMode {

        /**
         * toConfig is derived from ordinal(), so reordering these constants changes its results.
         */
        public enum BossConfigType {
            DISABLED("Whole setting will be disabled"),
            AUTOMATIC("Automatically will set config"),
            FIRST("First(1) config will be selected during mode"),
            SECOND("Second(2) config will be selected during mode")
            ;

            private final String desc;

            BossConfigType(String desc) {
                this.desc = desc;
            }

            public String getDesc() {
                return desc;
            }

            public boolean isEnabled() {
                return this != DISABLED;
            }

            /**
             * AUTOMATIC returns the value passed in; the others return ordinal()-1. That gives
             * DISABLED -1, FIRST 1 and SECOND 2, so callers should check isEnabled before using
             * the result.
             */
            public int toConfig(int auto) {
                return this == AUTOMATIC ?
                        auto :
                        ordinal() - 1;
            }
        }

        @Option(value = "Boss config", description = "Automatic will use Attack mode config")
        @Editor(JListField.class)
        @Options(BossConfigOptions.class)
        public BossConfigType BOSS_CONFIG = BossConfigType.DISABLED;

        @Option("Ring formation")
        public Character RING = null;

        @Option("Heart formation")
        public Character HEART = null;

        @Option(value = "Bat/barrage formation",
                description = "Alternatively you may use pincer, star or default"
        )
        public Character BAT = null;

        @Option("Drill formation")
        public Character DRILL = null;

        @Option(value = "Veteran config",
                description = "Will set this config & Veteran formation automatically if exists on standard/premium bar"
        )
        @Editor(JListField.class)
        @Options(BossConfigOptions.class)
        public BossConfigType VETERAN_CONFIG_TYPE = BossConfigType.DISABLED;

        /**
         * The value ranges from 0 to 5,000,000 in steps of 50,000, with a default of 200,000.
         */
        @Option(value = "Use Veteran config if stroke HP<",
                description = "Will be multiplied by current eternal damage boosters"
        )
        @Num(max = 5_000_000, step = 50_000)
        public int USE_VETERAN_HP = 200_000;

        public static class BossConfigOptions extends OptionList<BossConfigType> {
            /**
             * Built once, in declaration order. Each name is lowercased with Locale.ROOT and then
             * capitalized, which is the same text getText produces, so getValue can uppercase it
             * back into a constant name.
             */
            private static final List<String> optionNames = EnumSet.allOf(BossConfigType.class).stream()
                    .map(type -> Strings.capitalize(type.name().toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());

            @Override
            public BossConfigType getValue(String text) {
                // Text that does not match a constant makes valueOf throw
                // IllegalArgumentException.
                return BossConfigType.valueOf(text.toUpperCase(Locale.ROOT));
            }

            @Override
            public String getText(BossConfigType value) {
                return Strings.capitalize(value.name().toLowerCase(Locale.ROOT));
            }

            @Override
            public List<String> getOptions() {
                return optionNames;
            }

            @Override
            public String getTooltipFromVal(BossConfigType value) {
                return value.getDesc();
            }
        }
    }

    public static class EnergyLeech {

        @Option("Energy leech key, left empty to dont use")
        public Character KEY = null;

        @Option("Start using leech at wave")
        @Num(min = 1, max = 500, step = 20)
        public int START_USING_AT_WAVE = 98;

        @Option(value = "Repeat leech at specific wave", description = "Use leech only every X wave out of the 51 waves")
        public boolean EVERY_CYCLE = true;
    }

    public static class SolaceAbility {
        @Option("Ability key, left empty to dont use")
        public Character KEY = null;
    }

    public static class OrcusAbility {

        @Option("Use Orcus ability on")
        @Editor(JCheckboxListField.class)
        @Options(NpcTypeOptions.class)
        public Set<NpcType> NPC_TYPE_TRIGGER = EnumSet.of(NpcType.UBER_PROTEGIT, NpcType.STROKELIGHT);
    }

    public static class Miscellaneous {

        @Option(value = "Jump out and pause after waves", description = "Will jump out and pause after given waves, useful to manually do some waves.")
        @Placeholder(value = "91, 142")
        public String JUMP_AND_PAUSE = "";

        @Option(value = "Try to split Uber Kristallons", description = "Will try to split Uber Kristallons to different corners.")
        public boolean TRY_TO_SPLIT_UK = true;
    }

    /**
     * The display names are both the editor's option text and the keys that
     * NpcTypeOptions.getValue matches exactly.
     */
    public enum NpcType {
        UBER_PROTEGIT("Uber Protegit"),
        UBER_KRISTALLON("UberKristallon"),
        STROKELIGHT("Strokelight");

        private final String name;

        NpcType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class NpcTypeOptions extends OptionList<NpcType> {
        private static final List<String> optionNames = EnumSet.allOf(NpcType.class).stream()
                .map(NpcType::getName)
                .collect(Collectors.toList());

        @Override
        public NpcType getValue(String text) {
            // Linear search by exact display name. Unknown text returns null instead of throwing,
            // unlike BossConfigOptions.getValue.
            for(NpcType value : NpcType.values()) {
                if(value.getName().equals(text)) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public String getText(NpcType value) {
            return value.getName();
        }

        @Override
        public List<String> getOptions() {
            return optionNames;
        }
    }

    public static class EternalInfoTable extends InfoTableEditor<EternalInfo> {

        public EternalInfoTable(EternalConfig config) {
            super(EternalInfo.class, config.ETERNAL_INFO, config.configChangeSignal);
            // Rows are sorted by column 3 ascending first, then by column 1 descending among equal
            // values.
            this.getRowSorter().setSortKeys(Arrays.asList(
                    new RowSorter.SortKey(3, SortOrder.ASCENDING),
                    new RowSorter.SortKey(1, SortOrder.DESCENDING)
            ));
        }

        @Override
        public boolean isCellEditable(int rowIndex, int vColIndex) {
            // Columns with index 0 to 2 are read-only; only index 3 and higher can be edited.
            return vColIndex > 2;
        }
    }

    public static class BerserkerMode {

        @Option("Enable Berseker/Orcus ability mode (Lumen-Donor)")
        public boolean ENABLED = false;

        @Option("Max distance to use ability")
        @Num(max = 5000, step = 10)
        public int MAX_DISTANCE = 1500;

        @Option
        @Editor(value = BerserkerInfoTable.class, shared = true)
        public Map<String, BerserkerModeInfo> BERSERKER_ALIENS_INFO = new HashMap<>();

        /**
         * Transient like configChangeSignal; BerserkerInfoTable receives it together with
         * BERSERKER_ALIENS_INFO.
         */
        public transient Lazy<String> aliensChangeSignal = new Lazy<>();
    }

    public static class BerserkerInfoTable extends InfoTableEditor<BerserkerModeInfo> {

        public BerserkerInfoTable(BerserkerMode mode) {
            super(BerserkerModeInfo.class, mode.BERSERKER_ALIENS_INFO, mode.aliensChangeSignal);
            // Gives column 0 a preferred width of 120 pixels; the other columns keep the editor's
            // default.
            getColumnModel().getColumn(0).setPreferredWidth(120);
        }
    }
}
