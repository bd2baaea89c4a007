/*
 * Holds the user-editable settings of a follow module: each public field carries an @Option label,
 * and the @Editor, @Num, @Options and @Tag annotations choose its editor widget, numeric bounds
 * and list of choices. The nested groups (map, pet, life-saver, collector, miscellaneous) are
 * public fields holding their own annotated objects, so they appear as sub-trees of the same
 * config. Shared code reads three values through HadesSettings: the collect radius from the
 * collector group, the player attack key from the miscellaneous group, and the hull repair range.
 */
package com.jalsaria.modules.follow.config;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.PlayerTag;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.config.types.Options;
import com.github.manolo8.darkbot.config.types.Tag;
import com.github.manolo8.darkbot.config.types.TagDefault;
import com.github.manolo8.darkbot.config.types.suppliers.PetGearSupplier;
import com.github.manolo8.darkbot.core.manager.StarManager;
import com.github.manolo8.darkbot.gui.tree.components.JCheckboxListField;
import com.github.manolo8.darkbot.gui.tree.components.JListField;
import com.github.manolo8.darkbot.gui.tree.components.JPercentField;
import com.jalsaria.FollowFlags.DefendFlag;
import com.jalsaria.FollowFlags.DefendFlagSetting;
import com.jalsaria.FollowFlags.FollowFlag;
import com.jalsaria.FollowFlags.FollowFlagSetting;
import com.jalsaria.HadesSettings;

import java.util.EnumSet;
import java.util.Set;

import static com.jalsaria.FollowFlags.DefendFlag.ATTACK_NPC;
import static com.jalsaria.FollowFlags.DefendFlag.ATTACK_PLAYER;
import static com.jalsaria.FollowFlags.DefendFlag.DEFEND_MASTER;
import static com.jalsaria.FollowFlags.DefendFlag.DEFEND_YOURSELF;
import static com.jalsaria.FollowFlags.DefendFlag.PRIORITIZE_DEFEND_MASTER;
import static com.jalsaria.FollowFlags.FollowFlag.GROUP_MASTER_ENABLED;
import static com.jalsaria.FollowFlags.FollowFlag.ID_MASTER_ENABLED;
import static com.jalsaria.FollowFlags.FollowFlag.PLAYER_TAG_ENABLED;
import static com.jalsaria.FollowFlags.FollowFlag.STRICT_MODE_DESTINATION;

public class FollowConfig implements HadesSettings {

    /**
     * Hull range kept as fractions, 0.15 to 0.8 by default; getHullRange returns this same object.
     */
    @Option(value = "Keep HP between", description = "Set minimum value to 0, to follow to death!")
    public Config.PercentRange REPAIR = new Config.PercentRange(0.15, 0.8);

    /**
     * A fraction edited as a percentage; the default of 0 keeps the attack config for no extra
     * shield.
     */
    @Option(value = "Keep attack config to repair shield", description = "Keeps attack config till shield fills up for given %")
    @Editor(JPercentField.class)
    public double REPAIR_SHIELD = 0;

    /**
     * Seconds, capped at 300 in steps of 1; the default of 3 keeps the attack config for 3 s after
     * the last attack.
     */
    @Option(value = "Keep attack config for (s) after last attack", description = "Keeps attack config for given seconds after last attack")
    @Num(step = 1, max = 300)
    public int KEEP_ATTACK_CONFIG_FOR = 3;

    /**
     * Starts null; TagDefault.NONE makes the editor begin with no tag chosen.
     */
    @Option(value = "Player Tag to follow")
    @Tag(TagDefault.NONE)
    public PlayerTag FOLLOW_TAG;

    /**
     * Defaults to 0 and may be set up to Integer.MAX_VALUE.
     */
    @Option(value = "ID to follow")
    @Num(max = Integer.MAX_VALUE)
    public int FOLLOW_ID;

    /**
     * The choices come from DefendFlagSetting and are shown in MaxRowCheckboxList, which lists up
     * to 12 rows. Five flags are on by default.
     */
    @Option(value = "Attack modes")
    @Editor(MaxRowCheckboxList.class)
    @Options(DefendFlagSetting.class)
    public  Set<DefendFlag> ATTACK_FLAGS = EnumSet.of(DEFEND_YOURSELF, ATTACK_NPC, ATTACK_PLAYER, DEFEND_MASTER, PRIORITIZE_DEFEND_MASTER);

    /**
     * The choices come from FollowFlagSetting; four follow modes are on by default.
     */
    @Option(value = "Follow modes")
    @Editor(JCheckboxListField.class)
    @Options(FollowFlagSetting.class)
    public Set<FollowFlag> FOLLOW_FLAGS = EnumSet.of(PLAYER_TAG_ENABLED, GROUP_MASTER_ENABLED, ID_MASTER_ENABLED, STRICT_MODE_DESTINATION);

    /**
     * Nested group; each object below is created here, so the getters never read a null group on a
     * fresh config.
     */
    @Option(value = "Map settings", description = "Will change map on Idle(WAIT, ROAM) state.")
    public MapSettings MAP = new MapSettings();

    @Option(value = "Pet settings")
    public PetSettings PET = new PetSettings();

    @Option(value = "Life-Saver settings")
    public LifeSaverSettings LIFE_SAVER = new LifeSaverSettings();

    @Option(value = "Collector settings")
    public CollectorSettings COLLECTOR = new CollectorSettings();

    @Option(value = "Miscellaneous settings")
    public Miscellaneous MISCELLANEOUS = new Miscellaneous();

    /**
     * Reads through the collector group, so the value follows COLLECTOR.COLLECT_RADIUS.
     */
    @Override
    public int getCollectRadius() {
        return COLLECTOR.COLLECT_RADIUS;
    }

    /**
     * Boxed Character, so this returns null until a key is set.
     */
    @Override
    public Character getHotkey() {
        return MISCELLANEOUS.PLAYER_ATTACK_KEY;
    }

    /**
     * Returns the same PercentRange instance, so changing the result changes REPAIR.
     */
    @Override
    public Config.PercentRange getHullRange() {
        return REPAIR;
    }

    /**
     * Map-changing options; the description on MAP ties them to the idle (WAIT, ROAM) state.
     */
    public static class MapSettings {

        @Option(value = "Remove CBS avoidance", description = "Will remove avoidance of clan bases.\nNeed to re-jump after disable that option to make avoidance work again")
        public boolean REMOVE_BASE_AVOIDANCE;

        @Option(value = "Wait in safety on idle", description = "Will stay in closest safety, otherwise will roam as Loot&Collect module")
        public boolean SHOULD_WAIT = true;

        @Option(value = "Enable flying to Waiting/Remembered map")
        public boolean ENABLED;

        @Option(value = "Remember map", description = "Will remember map where master was last seen, otherwise Waiting map will be used.")
        public boolean REMEMBER_MAP = true;

        /**
         * A map id picked from StarManager.MapList; 26 is only the starting choice.
         */
        @Option(value = "Waiting map")
        @Editor(JListField.class)
        @Options(StarManager.MapList.class)
        public int WAIT_MAP = 26;
    }

    /**
     * Emergency actions; each percentage threshold is a fraction, and 0 turns it off.
     */
    public static class LifeSaverSettings {

        @Option(value = "Use on attacked by aliens")
        public boolean USE_ON_ALIENS;

        @Option(value = "Respect npc extra flags")
        public boolean RESPECT_EXTRA_FLAGS;

        /**
         * Fraction edited as a percentage; 0.3 means HP below 30% while under attack.
         */
        @Option(value = "Use EMP at % HP if attacked", description = "Set 0 to disable. You need to have EMP on slotbar/premiumbar\nWill use EMP if HP went below given % under attack.")
        @Editor(JPercentField.class)
        public double USE_EMP_AT = 0;

        @Option(value = "Use ISH at % HP if attacked", description = "Set 0 to disable. You need to have ISH on slotbar/premiumbar\nWill use ISH if HP went below given % under attack.")
        @Editor(JPercentField.class)
        public double USE_ISH_AT = 0;

        @Option(value = "Use Run config if hp is below x%", description = "Set 0 to disable.")
        @Editor(JPercentField.class)
        public double USE_RUN_AT = 0;

        @Option(value = "Use Orcus ability if hp is below x%", description = "Set 0 to disable.")
        @Editor(JPercentField.class)
        public double USE_ORCUS_ABILITY_AT = 0;
    }

    /**
     * Pet options; PetGearSupplier lists the gears that DEFAULT_MODULE can point at.
     */
    public static class PetSettings {

        @Option(value = "Use combo-repair")
        public boolean USE_COMBO_REPAIR = true;

        /**
         * Bounded to 50,000 to 5,000,000 in steps of 25,000; 150,000 is the default.
         */
        @Option(value = "Minimum HP to use combo-repair")
        @Num(min = 50000, max = 5000000, step = 25000)
        public int MIN_HP_TO_USE_COMBO = 150000;

        /**
         * Index into the PetGearSupplier choices; 2 is the starting selection.
         */
        @Option(value = "Default module")
        @Editor(JListField.class)
        @Options(PetGearSupplier.class)
        public int DEFAULT_MODULE = 2;
    }

    /**
     * Box-collecting options; COLLECT_RADIUS is shared out through getCollectRadius.
     */
    public static class CollectorSettings {

        @Option(value = "Enabled")
        public boolean ENABLED;

        @Option(value = "Collect even if attacking")
        public boolean COLLECT_ON_ATTACKING;

        /**
         * Ship config used for Behemoth boxes, created here so it is never null.
         */
        @Option(value = "Configuration for Behemoth boxes")
        public Config.ShipConfig BEHEMOTH_BOX_CONFIG = new Config.ShipConfig();

        /**
         * Limited to 0 to 30000 in steps of 50. It is also returned by getCollectRadius.
         */
        @Option(value = "Collect radius")
        @Num(max = 30000, step = 50)
        public int COLLECT_RADIUS = 200;
    }

    /**
     * Mixed options; PLAYER_ATTACK_KEY is the only one read through the interface in this class.
     */
    public static class Miscellaneous {

        /**
         * Null means no key is set, and the description then falls back to the default attack key.
         */
        @Option(value = "Attack key used on Players", description = "Key to attack players, otherwise default one will be used.")
        public Character PLAYER_ATTACK_KEY;

        @Option(value = "Copy master formation", description = "Will copy master formation if available and is on standard/premium bar")
        public boolean COPY_MASTER_FORMATIONS;

        @Option(value = "Use RSB-75 on Players", description = "Should use RSB on players? Must be enabled in RSB settings")
        public boolean USE_RSB_ON_PLAYERS;

        @Option(value = "Use PIB-100 ammo on Players(non-infected)")
        public boolean USE_PIB_ON_PLAYERS;

        @Option(value = "Keep roam around dead group member place")
        public boolean KEEP_AT_MASTER_DEAD_LOC;

        @Option(value = "Try to follow non-group master via Portal jump")
        public boolean FOLLOW_MASTER_MAP;

        @Option(value = "Keep attack config in preferred zone", description = "Will always use Attack config in preferred zone")
        public boolean KEEP_ATTACK_IN_PREFERRED;

        @Option(value = "Use Anti-Z1 cure if infected")
        public boolean USE_ANTI_Z1;

        /**
         * Seconds after the last attack, up to 500; 0 disables cloaking.
         */
        @Option(value = "Use cloak after X second from last attack", description = "Set 0 to disable")
        @Num(max = 500, step = 1)
        public int CLOAK_DIFF_LAST_ATTACK = 0;

        /**
         * Capped at 5000 in steps of 100; the default is 1500.
         */
        @Option(value = "Radius of auto-attack zone")
        @Num(max = 5000, step = 100)
        public int RADIUS_AUTO_ATTACK = 1500;
    }

    /**
     * Checkbox list editor used only by ATTACK_FLAGS here, so that its dropdown can show more
     * rows.
     */
    public static class MaxRowCheckboxList extends JCheckboxListField {

        public MaxRowCheckboxList() {
            super();
            // Allows up to 12 visible rows before the list scrolls. This fits the flags without
            // scrolling only while there are 12 or fewer.
            setMaximumRowCount(12);
        }
    }
}
