/*
 * Drives the ship through the gate map with id 200, once per tick. resolveState picks one LoWState
 * from the hero's map, the group members' maps, hull percentage and which NPCs are visible, and
 * tick then acts on that state. Targeting writes attacker.target, and updateShipConfig,
 * getAttackRadius and the life-saver checks read it afterwards, so findTarget or the relay
 * selection must run first in the same tick. The repairing flag carries repair hysteresis between
 * ticks, and two timestamps throttle ability and special-item use.
 */
package com.jalsaria.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.ConfigEntity;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.core.entities.MapNpc;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.manager.StarManager;
import com.github.manolo8.darkbot.core.objects.LocationInfo;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.gui.tree.components.JPercentField;
import com.github.manolo8.darkbot.gui.utils.Strings;
import com.github.manolo8.darkbot.modules.MapModule;
import com.jalsaria.ItemKeyBinder;
import com.jalsaria.KekkaModule;
import com.jalsaria.HadesSettings;
import com.jalsaria.GameSetup;

import java.util.Comparator;

@Feature(name = "LoW Module", description = "Completes the LoW gate")
public class LoWModule extends KekkaModule<LoWModule.LoWConfig> implements Configurable<LoWModule.LoWConfig> {

    /**
     * In the relay phase the NPC closest to the point (12000, 6000) is chosen, not the one closest
     * to the hero.
     */
    private static final LocationInfo arenaCenter = new LocationInfo(12e3, 6e3);

    public static final int GATE_MAP_ID = 200;

    // Normal
    private boolean repairing;

    // Lifesaver
    private long orcusCooldownEnd;
    /**
     * ISH and EMP share this timestamp, so a successful use of either blocks both for 3000 ms.
     * orcusCooldownEnd blocks only the ship ability, for 1000 ms.
     */
    private long specialItemCooldownEnd;

    @Override
    public void install(Main main) {
        // The base install runs first, then GameSetup.initialize, then ConfigEntity.changed flags
        // the configuration as changed.
        super.install(main);
        GameSetup.initialize();
        ConfigEntity.changed();
    }

    @Override
    public void tick() {
        // The pet is switched on at the start of every tick, and only the TRAVELING branch
        // switches it off again. It is therefore off only while the hero is away from the gate
        // map.
        main.guiManager.pet.setEnabled(true);

        switch (resolveState()) {
            case WAITING_FOR_MEMBERS:
                // Nothing happens this tick. This is reached only with WAIT_FOR_ALL_MEMBERS on,
                // only MapNpc entities visible, and some group member on another map.
                break;

            case TRAVELING:
                main.guiManager.pet.setEnabled(false);
                // The active module is replaced by a new MapModule heading for map 200. The cast
                // is needed because setTarget belongs to MapModule.
                hero.setMode(settings.ROAM_CONFIG);
                ((MapModule) main.setModule(new MapModule()))
                        .setTarget(StarManager.getInstance().byId(GATE_MAP_ID));
                break;

            case REPAIRING:
                hero.setMode(settings.REPAIR_CONFIG);
                // Repair targeting passes repairing=true, which keeps Vagrants eligible. The hero
                // stays 1500 units from the target instead of at the attack radius.
                if (findTarget(true)) roamer.moveToShip(attacker.target, 1500);
                break;

            case ATTACKING_RELAY:
                updateShipConfig();
                // Every visible NPC is a MapNpc here, so distance to arenaCenter decides and hero
                // distance is ignored. With no NPCs the tick returns before doKillTargetTick.
                attacker.target = npcs.stream()
                        .min(Comparator.comparingDouble(npc -> npc.locationInfo.distance(arenaCenter)))
                        .orElse(null);
                if (attacker.target == null) return;
                roamer.moveToShip(attacker.target, 450);
                attacker.doKillTargetTick();
                break;

            case ATTACKING:
                updateShipConfig();
                if (findTarget(false)) {
                    // Life-saver items are considered only while the chosen target is the Century
                    // Falcon NPC.
                    if (attacker.target.playerInfo.username.equals("-=[ Century Falcon ]=-"))
                        useLifeSaverAbilities();

                    roamer.moveToShip(attacker.target, getAttackRadius());
                }
                // This also runs when findTarget found nothing, in which case attacker.target is
                // null.
                attacker.doKillTargetTick();
                break;
        }
    }

    /**
     * The three checks are independent, and a threshold of 0 disables its own check. ISH is tried
     * before EMP, so with ISH at 0.4, EMP at 0.5 and HP at 0.3, ISH fires and the shared 3000 ms
     * cooldown makes EMP wait.
     */
    private void useLifeSaverAbilities() {
        if (settings.FALCON_LIFE_SAVER.USE_ORCUS_ABILITY_AT != 0
                && main.hero.health.hpPercent() < settings.FALCON_LIFE_SAVER.USE_ORCUS_ABILITY_AT
                && orcusCooldownEnd < System.currentTimeMillis())
            useItem("ability_orcus_assimilate", CategoryBar.CategoryType.SHIP_ABILITIES, () -> orcusCooldownEnd = System.currentTimeMillis() + 1000L);

        if (settings.FALCON_LIFE_SAVER.USE_ISH_AT != 0
                && main.hero.health.hpPercent() < settings.FALCON_LIFE_SAVER.USE_ISH_AT)
            useSpecialItem("equipment_extra_cpu_ish-01");

        if (settings.FALCON_LIFE_SAVER.USE_EMP_AT != 0
                && main.hero.health.hpPercent() < settings.FALCON_LIFE_SAVER.USE_EMP_AT)
            useSpecialItem("ammunition_specialammo_emp-01");
    }

    private void useSpecialItem(String id) {
        if (specialItemCooldownEnd < System.currentTimeMillis()) {
            useItem(id, CategoryBar.CategoryType.SPECIAL_ITEMS, () ->
                    specialItemCooldownEnd = System.currentTimeMillis() + 3000);
        }
    }

    /**
     * The callback runs only when ItemKeyBinder reports success. A failed use leaves the cooldown
     * unset, so the item is tried again next tick.
     */
    private void useItem(String id, CategoryBar.CategoryType categoryBarType, Runnable successConsumer) {
        if (ItemKeyBinder.useItem(id, categoryBarType, main.facadeManager)) {
            successConsumer.run();
        }
    }

    /**
     * The roam config is used while the target is more than 2000 units away, and the attack config
     * otherwise. For example, 2500 units gives roam and 1800 gives attack. With no target the mode
     * is left unchanged.
     */
    private void updateShipConfig() {
        if (attacker.target == null) return;

        if (attacker.target.locationInfo.distance(hero) > 2e3) {
            hero.setMode(settings.ROAM_CONFIG);
        } else {
            hero.setMode(settings.ATTACK_CONFIG);
        }
    }

    /**
     * Order sets priority: being off the map beats waiting, waiting beats repairing, and repairing
     * beats attacking. updateRepairState is not called while traveling or waiting, so its flag
     * keeps its last value during those states.
     */
    private LoWState resolveState() {
        if (hero.map.id != GATE_MAP_ID) return LoWState.TRAVELING;
        if (settings.WAIT_FOR_ALL_MEMBERS && allNpcsAreMapNpcs() && !allMembersOnGateMap()) return LoWState.WAITING_FOR_MEMBERS;
        if (updateRepairState()) return LoWState.REPAIRING;
        if (allNpcsAreMapNpcs()) return LoWState.ATTACKING_RELAY;
        return LoWState.ATTACKING;
    }

    private boolean allMembersOnGateMap() {
        // This returns true for a group with no members, because allMatch on an empty stream is
        // true.
        return main.guiManager.group.group.members.stream().allMatch(member -> member.mapId == GATE_MAP_ID);
    }

    private boolean findTarget(boolean repairing) {
        // MapNpc entries are excluded and the lowest targetScore wins. If nothing remains,
        // attacker.target becomes null and false is returned.
        attacker.target = npcs.stream()
                .filter(npc -> !((Object) npc instanceof MapNpc))
                .filter(npc -> !shouldSkipNpc(npc, repairing))
                .min(Comparator.comparingDouble(this::targetScore)).orElse(null);
        return attacker.target != null;
    }

    private double targetScore(Npc npc) {
        // The current target scores 100 below other NPCs and the Falcon scores 400 below. With the
        // target at 700 (score 700) and another NPC at 650 (score 750), the target is kept. A
        // Falcon at 900 scores 900+100-400 = 600 and takes over.
        return npc.locationInfo.distance(hero) + (npc == attacker.target ? 0 : 100) +
                (npc.playerInfo.username.equals("-=[ Century Falcon ]=-") ? -400 : 0);
    }

    private boolean allNpcsAreMapNpcs() {
        // This is also true for an empty NPC list, so an empty map counts as the relay phase and,
        // when waiting is on, as a reason to wait.
        return npcs.stream().allMatch(MapNpc.class::isInstance);
    }

    private double getAttackRadius() {
        // A non-null target is required; the only caller checks findTarget first.
        return attacker.modifyRadius(attacker.target.npcInfo.radius);
    }

    private boolean shouldSkipNpc(Npc npc, boolean repairing) {
        // Vagrants are skipped only when not repairing, a Falcon is visible, and at most 4
        // Vagrants are visible. With a Falcon and 3 Vagrants they are ignored; with 5 they can be
        // targeted. Both stream checks are recomputed for every NPC tested.
        boolean falconActive = npcs.stream().anyMatch(n -> n.playerInfo.username
                .equals("-=[ Century Falcon ]=-"));
        boolean skipVagrants = !repairing
                && falconActive
                && npcs.stream().filter(n -> n.playerInfo.username
                .equals("-=[ Vagrant ]=-")).count() <= 4;
        return skipVagrants
                && npc.playerInfo.username.equals("-=[ Vagrant ]=-");
    }

    private boolean updateRepairState() {
        // Once repairing, the repair continues until HP reaches REPAIR.max; otherwise a repair
        // starts only at or below REPAIR.min. With 0.5–0.9, HP 0.6 keeps an ongoing repair going
        // but does not start one when coming down from full.
        if (repairing) repairing = hero.health.hpPercent() < settings.REPAIR.max;
        return repairing || (repairing = hero.health.hpPercent() <= settings.REPAIR.min);
    }

    @Override
    public void setConfig(LoWConfig config) {
        // The module later reads this object through settings.
        super.setSettings(config);
    }

    enum LoWState {
        ATTACKING,
        ATTACKING_RELAY,
        REPAIRING,
        TRAVELING,
        WAITING_FOR_MEMBERS;

        @Override
        public String toString() {
            // Underscores become spaces before Strings.capitalize is applied.
            return Strings.capitalize(name().replace("_", " "));
        }
    }

    @SuppressWarnings("unused")
    public static class LoWConfig implements HadesSettings {

        @Option("Repair between")
        public Config.PercentRange REPAIR = new Config.PercentRange(0.5, 0.9);

        @Option("Attack config")
        public Config.ShipConfig ATTACK_CONFIG = new Config.ShipConfig();

        @Option("Repair config")
        public Config.ShipConfig REPAIR_CONFIG = new Config.ShipConfig();

        @Option("Roam config")
        public Config.ShipConfig ROAM_CONFIG = new Config.ShipConfig();

        @Option("Wait for all members at start")
        public boolean WAIT_FOR_ALL_MEMBERS = true;

        @Option("CenturyFalcon life-saver settings")
        public LifeSaver FALCON_LIFE_SAVER = new LifeSaver();

        /**
         * Each value is an HP fraction that the current HP must be strictly below for the item to
         * fire. The default of 0 disables that item.
         */
        public static class LifeSaver {
            @Option(value = "Use EMP at % HP if attacked",
                    description = "Set 0 to disable. You need to have EMP on slotbar/premiumbar\n" +
                            "Will use EMP if HP went below given % under attack.")
            @Editor(JPercentField.class)
            public double USE_EMP_AT = 0;

            @Option(value = "Use ISH at % HP if attacked",
                    description = "Set 0 to disable. You need to have ISH on slotbar/premiumbar\n" +
                            "Will use ISH if HP went below given % under attack.")
            @Editor(JPercentField.class)
            public double USE_ISH_AT = 0;

            @Option(value = "Use Orcus/Berserker ability if hp is below x%",
                    description = "Set 0 to disable.")
            @Editor(JPercentField.class)
            public double USE_ORCUS_ABILITY_AT = 0;
        }

        @Override
        public Config.PercentRange getHullRange() {
            return REPAIR;
        }
    }
}
