/*
 * Defines two sets of per-NPC extra flags, one for following behaviour and one for defending. Each
 * constant carries a short code, a display name and a description, and returns them through the
 * NpcExtraFlag getters. The two nested setting classes tie each enum to NpcFlagOptionList by
 * handing over its class literal.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.config.NpcExtraFlag;

public class FollowFlags {

    public enum FollowFlag implements NpcExtraFlag {
        /**
         * Arguments run in constructor order: the short code returned by getShortName, then the
         * display name, then the description text.
         */
        PLAYER_TAG_ENABLED("PTE", "Enable Player Tag", "Should follow player tag if available?"),
        GROUP_MASTER_ENABLED("EGM", "Enable Group Master", "Should follow group master if available?"),
        ID_MASTER_ENABLED("EIF", "Enable ID Follow", "Should follow given ID if available?"),
        PRIORITIZE_GROUP_MASTER("PGM", "Prio Group Master Over Tag", "Prioritize to follow Group master over Player tag"),
        STRICT_MODE("SM", "Strict-Mode Follow", "If Strict-Mode is enabled, will always follow master location by diff 50 distance"),
        STRICT_MODE_DESTINATION("SMD", "S-M follow master destination", "If Strict-Mode is enabled, will follow master destination instead of current location."),
        /**
         * The lone semicolon ends the constant list so that fields and a constructor can follow.
         */
        ;

        private final String shortName;
        /**
         * getName returns this display text and not Enum.name(), which still yields the constant
         * identifier such as PLAYER_TAG_ENABLED.
         */
        private final String name;
        private final String description;

        FollowFlag(String shortName, String name, String description) {
            this.shortName = shortName;
            this.name = name;
            this.description = description;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public String getDescription() {
            return description;
        }

    }


    public enum DefendFlag implements NpcExtraFlag {
        /**
         * The same three-part layout as FollowFlag, covering attack and defend options instead of
         * follow options.
         */
        AUTO_ATTACK_ENEMIES("AA", "Auto-Attack enemies", "Should auto-attack enemies in radius from (Miscellaneous.Radius of attack)"),
        ATTACK_PLAYER("AP", "Help attacking Players", "Should attack players which master attacks?"),
        ATTACK_NPC("AN", "Help attacking NPCs", "Should attack NPCs which master attacks?"),
        RESPECT_NPC_TABLE_KILL("RNT", "Respect NPC table kill options", "Will respect kill settings from npc table."),
        DEFEND_MASTER("DM", "Defend Master from Players", "Will defend master from players, if master attacks nothing."),
        DEFEND_FROM_ALIENS("DFA", "Defend Master from Aliens", "Will defend master from aliens, if master attacks nothing"),
        PRIORITIZE_DEFEND_MASTER("PD", "Prioritize defend from Players", "Will prioritize defending master while is attacked by any player, instead of attacking the target"),
        DEFEND_YOURSELF("DY", "Defend Yourself", "Defend yourself from players attacks on idle following"),
        ALIEN_DEFEND_YOURSELF("ADY", "Defend Yourself from Aliens", "Defends yourself from aliens on idle following"),
        PRIORITIZE_DEFEND_YOURSELF("PDY", "Prioritize defend Yourself", "Prioritize defend yourself over any master actions. Defend yourself need to be enable"),
        ;

        private final String shortName;
        private final String name;
        private final String description;

        DefendFlag(String shortName, String name, String description) {
            this.shortName = shortName;
            this.name = name;
            this.description = description;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public String getDescription() {
            return description;
        }

    }

    /**
     * A concrete subclass with a no-argument constructor; erasure hides the generic type at
     * runtime, so the enum class is passed to the superclass explicitly.
     */
    public static class DefendFlagSetting extends NpcFlagOptionList<DefendFlag> {
        public DefendFlagSetting() {
            super(DefendFlag.class);
        }
    }

    /**
     * Same binding as DefendFlagSetting, but for FollowFlag.
     */
    public static class FollowFlagSetting extends NpcFlagOptionList<FollowFlag> {
        public FollowFlagSetting() {
            super(FollowFlag.class);
        }
    }
}
