// Stand-in of the host bot's Config: only the settings the plugin reads, plus WORKING_MAP and REPAIR_HP the host's own modules use.
package com.github.manolo8.darkbot.config;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.utils.Lazy;

import java.util.HashMap;
import java.util.Map;

public class Config {
    public General GENERAL = new General();
    public Loot LOOT = new Loot();
    public Collect COLLECT = new Collect();
    public Pet PET = new Pet();
    public Group GROUP = new Group();
    public Map<Integer, PlayerInfo> PLAYER_INFOS = new HashMap<>();

    public static class General {
        public int WORKING_MAP = 1;
        public ShipConfig OFFENSIVE = new ShipConfig(1, '8'), RUN = new ShipConfig(2, '9'), ROAM = new ShipConfig(1, '9');
        public Safety SAFETY = new Safety();

        public static class Safety {
            public double REPAIR_HP = 0.4, REPAIR_TO_SHIELD = 1;
            public int REVIVE_LOCATION = 1;
            public ShipConfig REPAIR = new ShipConfig(2, '9');
        }
    }

    public static class Loot {
        public int MAX_CIRCLE_ITERATIONS = 5;
        public Character SHIP_ABILITY, AMMO_KEY = '1';
        public boolean RUN_CONFIG_IN_CIRCLE;
        public Sab SAB = new Sab();
        public Rsb RSB = new Rsb();
        public Map<String, NpcInfo> NPC_INFOS = new HashMap<>();
        public transient Lazy<String> MODIFIED_NPC = new Lazy<>();

        public static class Sab {
            public boolean ENABLED;
            public double PERCENT = 0.8;
            public int NPC_AMOUNT = 12000;
            public Character KEY = '2';
            public Condition CONDITION;
        }

        public static class Rsb {
            public boolean ENABLED;
            public Character KEY = '3';
        }
    }

    public static class Collect {
        public Map<String, BoxInfo> BOX_INFOS = new HashMap<>();
    }

    public static class Pet {
        public boolean ENABLED;
    }

    public static class Group {
        public PlayerTag INVITE_TAG;
    }

    /** A configuration number (1 or 2) and a formation key. */
    public static class ShipConfig {
        public int CONFIG = 1;
        public Character FORMATION;

        public ShipConfig() {}

        public ShipConfig(int config, Character formation) {
            CONFIG = config;
            FORMATION = formation;
        }
    }

    public static class PercentRange {
        public double min, max;

        public PercentRange(double min, double max) {
            this.min = min;
            this.max = max;
        }
    }

    public interface Condition {
        Result get(Main main);

        enum Result {
            ALLOW, DENY, ABSTAIN;

            public boolean toBoolean() {
                return this == ALLOW;
            }
        }
    }
}
