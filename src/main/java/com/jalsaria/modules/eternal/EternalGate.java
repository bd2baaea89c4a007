/*
 * Runs a game-automation module for a wave gate. Each tick first rebuilds the berserker alien
 * table, then hands control to the loot collector while the hero is off the gate map and the CPU
 * count is below FARM_KEYS_TO. Otherwise it resets the per-tick flags, updates boosters and the
 * routine, and branches on state. Off the gate map it either stops the bot for a pause wave or
 * switches to EternalPortalModule. In the gate it heads for a portal when more than one exists,
 * fights while NPCs remain, and otherwise collects boxes or idles. The pet is switched at the end
 * of each tick from petOverrideActive.
 */
package com.jalsaria.modules.eternal;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.core.entities.Mine;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.itf.Task;
import com.github.manolo8.darkbot.core.objects.facades.EternalBlacklightProxy;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.modules.LootNCollectorModule;
import com.github.manolo8.darkbot.modules.utils.MapTraveler;
import com.jalsaria.ItemKeyBinder;
import com.jalsaria.GameUtils;
import com.jalsaria.KekkaModule;
import com.jalsaria.EternalController.ShipFormation;
import com.jalsaria.license.LicenseCheck;
import com.jalsaria.NpcTracker;
import com.jalsaria.EternalPortalModule;
import com.jalsaria.EternalController;
import com.jalsaria.MineAvoidingScorer;

import eu.darkbot.api.extensions.Draw;
import eu.darkbot.api.extensions.Drawable;
import eu.darkbot.api.extensions.MapGraphics;
import eu.darkbot.api.game.items.Item;
import eu.darkbot.api.game.items.ItemCategory;
import eu.darkbot.api.game.items.ItemTimer;
import eu.darkbot.api.game.items.SelectableItem;
import eu.darkbot.api.managers.HeroItemsAPI;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@Draw(Draw.Stage.OVERLAY)
@Feature(name = "Eternal Blacklight", description = "Makes the eternal blacklight gate")
public class EternalGate extends KekkaModule<EternalConfig> implements Configurable<EternalConfig>, Task, Drawable {

    /**
     * Ability id passed to ItemKeyBinder.useItem when the target's name matches an entry in the
     * ORCUS trigger list.
     */
    public static final String ORCUS_ASSIMILATE_ID = "ability_orcus_assimilate";
    private final LootNCollectorModule lootCollector = new LootNCollectorModule();
    private MapTraveler mapTraveler;
    private EternalController combatController;
    private EternalBlacklightProxy blacklightGate;
    private HeroItemsAPI heroItems;
    /**
     * Cleared at the start of every gate tick and set again by the fight code; tick() reads it at
     * the end to keep the pet enabled.
     */
    private boolean petOverrideActive;

    private List<Mine> mines;
    /**
     * minesSeen stays true once any mine has appeared in the current gate and is cleared only when
     * the portal module takes over; it feeds the REJUMP_AFTER_MINES_WAVE choice.
     */
    private boolean cpuKnown, minesSeen;
    /**
     * Millisecond timestamps: nextTargetTime throttles target changes while repairing to one every
     * 500 ms, and veteranUntil keeps veteran mode for 2 s after the boss HP threshold was last
     * met.
     */
    private long nextTargetTime = 0, veteranUntil, roamUntil;
    /**
     * Returned by canRefresh outside farming; set when goToPortal reports false.
     */
    private boolean refreshWanted = false;
    /**
     * jumpOutPending is set when the current wave is a pause wave and is consumed on the first
     * tick off the gate map, which stops the bot and sets paused for stoppedStatus.
     */
    private boolean jumpOutPending, paused;
    private long petEnabledUntil;
    /**
     * Cached copy of JUMP_AND_PAUSE, so pauseWaves is re-parsed only when the text changes.
     */
    private String lastJumpPauseConfig = "";
    private final Set<Integer> pauseWaves = new HashSet<>();
    private long nextAbilityUse; // rate-limit veteran keyboard presses

    @Override
    public void install(Main main) {
        super.install(main);
        // Checked now too, so the first tick's berserker check doesn't switch the mode off before
        // the first background check.
        LicenseCheck.verify(featureDefinition);
        lootCollector.install(main);
        this.blacklightGate = main.facadeManager.blacklightGate;
        this.mines = main.mapManager.entities.mines;
        this.roamer = new MineAvoidingScorer(main, npcTracker, this);
        // uninstall nulls mapTraveler, so a later install builds a new one.
        if (mapTraveler == null) mapTraveler = new MapTraveler(main);
        this.heroItems = main.facadeManager.slotBars;
    }

    @Override
    public boolean canRefresh() {
        // While farming keys, refresh follows the loot collector; in the gate it is allowed only
        // after routing to a portal failed.
        return isFarming() ? lootCollector.canRefresh() : refreshWanted;
    }

    @Override
    public void setSettings(EternalConfig config) {
        super.setSettings(config);
        // Before install only the settings are stored; install replays them.
        if (main == null) return;
        // Rebuilt on every settings change, so the controller always holds the current config.
        combatController = new EternalController(main, this, config);
    }

    @Override
    public String status() {
        // Shows current wave, furthest wave and SUICIDE_AT_WAVE, and the jump-out notice while one
        // is pending.
        return MessageFormat.format("∞ BL {0} | Wave: {1}/{2}/{3} | {4}", version,
                blacklightGate.currentWave, blacklightGate.furthestWave, settings.SUICIDE_AT_WAVE,
                attacker.status()) + (!jumpOutPending ? "" : " | Reached jump-out wave - will jump-out before next wave");
    }

    @Override
    public String stoppedStatus() {
        return super.stoppedStatus() + (paused ? " | Paused cause reached given wave " + pauseWaves : "");
    }

    @Override
    public void uninstall() {
        super.uninstall();
        mapTraveler.uninstall();
        this.mapTraveler = null;
    }

    @Override
    public void onTickTask() {}

    @Override
    public void tickStopped() {
        // Keeps the berserker table in sync while the bot is stopped too.
        updateBerserkerAliens();
    }

    @Override
    public void tick() {
        updateBerserkerAliens();
        // Farming returns before the per-tick reset below, so those flags keep their last gate
        // values.
        if (isFarming()) {
            lootCollector.tick();
            return;
        }
        berserkerStatus = "";
        paused = false;
        refreshWanted = false;
        // Clearing cpuKnown means farming can restart only after cpuCount reads 0 again.
        cpuKnown = false;
        petOverrideActive = false;
        combatController.updateBoosterInfo();
        combatController.selectBooster();
        routine.tick();

        updateJumpPauseWaves();

        if (!hero.map.gg) {
            // Leaving the gate with a pause wave reached stops the bot instead of starting a new
            // gate.
            if (jumpOutPending) {
                main.setRunning(false);
                paused = true;
                jumpOutPending = false;
                return;
            } else {
                main.setModule(new EternalPortalModule(settings));
                minesSeen = false;
            }
        } else {
            // Sticky OR: one tick with mines present is enough for the rest of this gate.
            minesSeen |= !mines.isEmpty();

            // goToPortal gets true when a jump-out is pending or when REJUMP_AFTER_MINES_WAVE is
            // on and mines were seen in this gate.
            if (portals.size() > 1) {
                roamUntil = System.currentTimeMillis() + 5000;
                hero.roamMode();
                if (routine.isNotWaiting()) {
                    // Passes an unbounded distance here, unlike the fight path, which uses the
                    // default call.
                    if (settings.COLLECT_AFTER_WAVE && routine.shouldCollectBox(Double.POSITIVE_INFINITY)) {
                        routine.tryCollectNearestBox();
                    } else {
                        refreshWanted = !roamer.goToPortal(
                                jumpOutPending || (settings.REJUMP_AFTER_MINES_WAVE && minesSeen));
                    }
                }
            } else {
                if (npcs.size() > 0) {
                    handleWaveFight();
                } else {
                    if (settings.COLLECT_AFTER_WAVE && routine.shouldCollectBox(Double.POSITIVE_INFINITY)) {
                        if (routine.isNotWaiting()) routine.tryCollectNearestBox();
                    } else {
                        // The idle point is the map center's coordinates scaled by 0.8, e.g.
                        // (10000, 6000) becomes (8000, 4800); a new move is issued only when the
                        // current destination is over 600 away.
                        Location center = GameUtils.getMapCenter();
                        center.set(center.x * 0.8, center.y * 0.8);
                        if (drive.movingTo().distance(center) > 600) drive.move(center);
                    }
                }
            }
        }

        // The override is cleared only while the pet is enabled; after the last tick with an
        // override the pet stays enabled for 2 s, e.g. override at t=0 keeps it on until t=2000.
        if (!petOverrideActive && main.guiManager.pet.isEnabled()) main.guiManager.pet.setOverride((Integer) null);
        if (petOverrideActive) petEnabledUntil = System.currentTimeMillis() + 2000;
        main.guiManager.pet.setEnabled(petEnabledUntil > System.currentTimeMillis());
    }

    /**
     * Splits on runs of non-word characters, so "20, 35;50" yields {20, 35, 50}; tokens that are
     * not integers are skipped. An empty setting returns before jumpOutPending is touched.
     */
    private void updateJumpPauseWaves() {
        if (settings.MISCELLANEOUS.JUMP_AND_PAUSE == null || settings.MISCELLANEOUS.JUMP_AND_PAUSE.isEmpty())
            return;
        if (!lastJumpPauseConfig.equals(settings.MISCELLANEOUS.JUMP_AND_PAUSE)) {
            lastJumpPauseConfig = settings.MISCELLANEOUS.JUMP_AND_PAUSE;
            pauseWaves.clear();
            for (String part : lastJumpPauseConfig.split("\\W+")) {
                try {
                    pauseWaves.add(Integer.parseInt(part));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // OR-assigned so the flag survives later waves until it is consumed off the gate map.
        jumpOutPending |= pauseWaves.contains(blacklightGate.currentWave);
    }

    private void handleWaveFight() {
        // At or past SUICIDE_AT_WAVE (e.g. 40 with wave 40) and below wave 1000, the hero only
        // switches to attack mode with no target and no pet, and stops fighting.
        if (settings.SUICIDE_AT_WAVE > 0 && blacklightGate.currentWave < 1000
                && blacklightGate.currentWave >= settings.SUICIDE_AT_WAVE) {
            hero.attackMode();
            petOverrideActive = false;
            return;
        }

        npcTracker.scan(NpcTracker::hasPlayerAggro);
        combatController.tick(blacklightGate.currentWave);

        safety.pressKeyWhileAiming(attacker.target);

        // The boss is detected by "strokelight" in any NPC's name, case-insensitively; hasBoss
        // also needs the boss config enabled.
        boolean hasStrokelight = npcs.stream()
                .map(npc -> npc.playerInfo.username.toLowerCase(Locale.ROOT))
                .anyMatch(name -> name.contains("strokelight"));
        boolean hasBoss = hasStrokelight && settings.BOSS.BOSS_CONFIG.isEnabled();

        // While repairing, the run mode uses the repair config, with the boss ring when a boss is
        // present. Targets are re-picked at most every 500 ms: the full selectTarget with the
        // boss, otherwise the nearest tracked NPC with a 150 switch penalty. The hero keeps 2000
        // from an aggroed target and 2500 otherwise.
        if (safety.isRepairing(settings.SHIELD)) {
            Config.ShipConfig repair = config.GENERAL.SAFETY.REPAIR;
            if (hasBoss) repair = new Config.ShipConfig(repair.CONFIG, settings.BOSS.RING);
            safety.trySwitchMode(config.GENERAL.RUN, repair);
            petOverrideActive = combatController.useComboRepair()
                    || (hasStrokelight ? settings.PET.STROKELIGHT : settings.PET.NPC);

            if (System.currentTimeMillis() > nextTargetTime) {
                if (hasStrokelight) selectTarget();
                else attacker.target = findNearestNpc(150);
                nextTargetTime = System.currentTimeMillis() + 500;
            }

            if (attacker.target != null) {
                roamer.moveToShip(attacker.target,
                        NpcTracker.hasPlayerAggro(attacker.target) ? 2_000 : 2_500);
            }
        } else if (selectTarget()) {
            petOverrideActive = hasStrokelight ? settings.PET.STROKELIGHT : settings.PET.NPC;

            // Nothing more happens this tick while the routine is waiting.
            if (!routine.isNotWaiting()) return;

            // A COLLECT_RADIUS of 0 turns off box collection during fights.
            if (settings.COLLECT_RADIUS != 0 && routine.shouldCollectBox()) {
                routine.tryCollectNearestBox();
                return;
            }

            // Orcus assimilate ability, only for NPCs in the ORCUS trigger list
            if (settings.ORCUS.NPC_TYPE_TRIGGER.stream().anyMatch(die -> attacker.target.playerInfo.username.toLowerCase(Locale.ROOT)
                    .contains(die.getName().toLowerCase(Locale.ROOT)))
                    && hero.isAttacking(attacker.target) && (
                    hero.locationInfo.distance(attacker.target) < (hasStrokelight ? 1_000 : 700)
                            || hero.health.hpDecreasedIn(5_000)))
                ItemKeyBinder.useItem(
                        ORCUS_ASSIMILATE_ID,
                        CategoryBar.CategoryType.SHIP_ABILITIES,
                        main.facadeManager
                );

            if (hasBoss) {
                // The veteran threshold scales with damage boosts: USE_VETERAN_HP 100000 with
                // damage boosts of 20% and 30% gives 150000. The maxHp check skips targets whose
                // health is not loaded yet.
                if (settings.BOSS.VETERAN_CONFIG_TYPE.isEnabled() &&
                        attacker.target.playerInfo.username.toLowerCase(Locale.ROOT).contains("strokelight") &&
                        attacker.target.health.maxHp != 0
                        && attacker.target.health.hp < settings.BOSS.USE_VETERAN_HP
                        * damageBoostMultiplier()) {
                    veteranUntil = System.currentTimeMillis() + 2_000;
                }

                if (veteranUntil > System.currentTimeMillis()) {
                    Character veteranKey = ItemKeyBinder.findKeyCode(
                            ShipFormation.VETERAN.getId(), CategoryBar.CategoryType.DRONE_FORMATIONS, main.facadeManager);
                    // The formation key is pressed at most once every 800 ms; setMode still
                    // receives the key even when it is null.
                    if (nextAbilityUse < System.currentTimeMillis() && veteranKey != null) {
                        Main.API.keyboardClick(veteranKey);
                        nextAbilityUse = System.currentTimeMillis() + 800;
                    }
                    hero.setMode(settings.BOSS.VETERAN_CONFIG_TYPE.toConfig(config.GENERAL.OFFENSIVE.CONFIG), veteranKey);
                } else {
                    hero.setMode(settings.BOSS.BOSS_CONFIG.toConfig(config.GENERAL.OFFENSIVE.CONFIG), combatController.chooseBossKey());
                }
            } else {
                // With RUN_CONFIG_IN_CIRCLE, a target farther than 2500 (hero aggroed) or 1500
                // switches to the run config.
                if (config.LOOT.RUN_CONFIG_IN_CIRCLE && hero.locationInfo.distance(attacker.target)
                        > (npcTracker.hasPlayerAggro() ? 2500 : 1500)) {
                    hero.runMode();
                } else {
                    hero.attackMode(attacker.target);
                }
            }

            safety.markForKill(attacker.target, 610.0);
            // Moves into range and then runs one attack tick on the chosen target.
            approachNpc(attacker.target);
            attacker.doKillTargetTick();
        }
    }

    /**
     * Sums currentBoost percentages of every ETERNAL_INFO entry whose key has "damage" but not
     * "rocket": 20 and 30 give 1 + 0.5 = 1.5.
     */
    private double damageBoostMultiplier() {
        return 1 + settings.ETERNAL_INFO.entrySet().stream()
                .filter(x -> x.getKey().contains("damage") && !x.getKey().contains("rocket"))
                .mapToDouble(x -> x.getValue().currentBoost * 0.01).sum();
    }

    private boolean selectTarget() {
        // Lowest priority value wins, then lowest score. If the filter leaves none, falls back to
        // the nearest NPC of the tracked list.
        attacker.target = npcs.stream()
                // While an npc attacking the hero is within three of this npc's radii of the hero,
                // this npc only counts when its aggro state differs from the hero's
                .filter(n -> !npcTracker.hasNearNpc(n.npcInfo.radius * 3) || npcTracker.hasPlayerAggro() != NpcTracker.hasPlayerAggro(n))
                .min(Comparator.comparingInt((Npc n) -> n.npcInfo.priority).thenComparing(n -> npcScore(n, settings.NPC_LOCK_DIFF)))
                .orElse(findNearestNpc(settings.NPC_LOCK_DIFF));
        // True whenever any NPC was found, either by the filter or the fallback.
        return attacker.target != null;
    }

    /**
     * Picks the tracked NPC with the lowest score, using d as the penalty for leaving the current
     * target; null when none are tracked.
     */
    private Npc findNearestNpc(int d) {
        return npcTracker.npcs.stream()
                .min(Comparator.comparingDouble(n -> npcScore(n, d)))
                .orElse(null);
    }

    /**
     * Score is distance plus the switch penalty for any NPC other than the current target, minus
     * the crowd penalty; two named NPCs get 500 more penalty. Example: distance 800, not current,
     * diff 300 gives 1100 minus crowd.
     */
    private double npcScore(Npc npc, double diff) {
        if (npc.playerInfo.username.contains("Abide I") || npc.playerInfo.username.contains("Steadfast III"))
            diff += 500;
        return npc.locationInfo.distance(hero) + (attacker.target == npc ? 0 : diff) - crowdPenalty(npc);
    }

    /**
     * Each tracked NPC within 300 adds 300 minus its distance, which counts the NPC itself at 300
     * when tracked; the sum is divided by 6 and capped at 500. Itself plus one at 120 gives (300 +
     * 180) / 6 = 80.
     */
    private double crowdPenalty(Npc npc) {
        return Math.min(500, npcTracker.npcs.stream()
                .mapToDouble(n2 -> 300 - n2.locationInfo.distance(npc))
                .filter(dist -> dist >= 0)
                .sum() / 6);
    }

    /**
     * Farming starts only when cpuCount reads 0 and continues while it stays below FARM_KEYS_TO:
     * with 3, it runs from 0 through 2 and stops at 3.
     */
    private boolean isFarming() {
        if (blacklightGate.cpuCount == 0) cpuKnown = true;
        return !hero.map.gg && cpuKnown && blacklightGate.cpuCount < settings.FARM_KEYS_TO;
    }

    /**
     * Metadata key that caches each NPC's name with the gate suffix stripped, so the regex runs
     * once per NPC.
     */
    private static final String BERSERKER_NPC_NAME_KEY = "KEKKA_BERSERKER_NPC_NAME";
    /**
     * The table is rebuilt only when the NPC_INFOS size changes.
     */
    private int lastNpcInfoCount;

    private void updateBerserkerAliens() {
        if (!settings.BERSERKER_MODE.ENABLED) return;
        // Without donor status the mode is switched off in settings.
        if (!LicenseCheck.isDonor()) {
            settings.BERSERKER_MODE.ENABLED = false;
            return;
        }

        if (config.LOOT.NPC_INFOS.size() != lastNpcInfoCount) {
            // Drops suffixed keys, then adds one entry per NPC whose map list has any of ids
            // 460–465, with " EBG<digits>" removed, e.g. "Name EBG3" becomes "Name";
            // computeIfAbsent keeps existing settings, and a change signal is sent for every
            // matching name.
            settings.BERSERKER_MODE.BERSERKER_ALIENS_INFO.entrySet().removeIf(e -> e.getKey().contains("EBG"));
            List<Integer> berserkerMapIds = Arrays.asList(460, 461, 462, 463, 464, 465);
            config.LOOT.NPC_INFOS.entrySet().stream()
                    .filter(e -> berserkerMapIds.stream().anyMatch(i -> e.getValue().mapList.contains(i)))
                    .forEach(e -> {
                        String name = e.getKey().replaceAll(" EBG\\d+", "");
                        settings.BERSERKER_MODE.BERSERKER_ALIENS_INFO.computeIfAbsent(name, s -> new BerserkerModeInfo());
                        settings.BERSERKER_MODE.aliensChangeSignal.send(name);
                    });
            lastNpcInfoCount = config.LOOT.NPC_INFOS.size();
        }
    }

    private void approachNpc(Npc npc) {
        // Default approach radius; the berserker branch may replace it.
        double radius = roamer.getNpcRange(npc);

        if (settings.BERSERKER_MODE.ENABLED) {
            Object meta = npc.getMetadata(BERSERKER_NPC_NAME_KEY);
            if (!(meta instanceof String)) {
                npc.setMetadata(BERSERKER_NPC_NAME_KEY, meta = npc.playerInfo.username.replaceAll(" EBG\\d+", ""));
            }

            BerserkerModeInfo berserkerModeInfo = settings.BERSERKER_MODE.BERSERKER_ALIENS_INFO.get(meta);

            // Berserker radii apply only from ABILITY_RADIUS_WAVE onward for a configured alien.
            if (berserkerModeInfo != null && berserkerModeInfo.ABILITY_RADIUS_WAVE > 0
                    && blacklightGate.currentWave >= berserkerModeInfo.ABILITY_RADIUS_WAVE) {
                berserkerStatus = " | " + meta;
                Item firstReadyAbility = findReadyAbility();

                if (firstReadyAbility != null) {
                    // A ready ability is used only within MAX_DISTANCE; otherwise the radius
                    // follows the cooldown.
                    if (firstReadyAbility.isReady()) {
                        if (hero.distanceTo(npc) <= settings.BERSERKER_MODE.MAX_DISTANCE) {
                            heroItems.useItem(firstReadyAbility, 1_000);
                            this.berserkerStatus += " | using ability";
                        } else {
                            this.berserkerStatus += " | too far to use ability";
                        }
                    } else {
                        ItemTimer itemTimer = firstReadyAbility
                                .getItemTimer()
                                .orElse(null);
                        // While the ability's timer is active and at least
                        // BACK_TO_NORMAL_RADIUS_BEFORE remains, the ability radius is used; with
                        // 10 left and a margin of 3 the status shows 7. After that,
                        // NON_ABILITY_RADIUS applies from its wave, else the NPC table radius.
                        if (itemTimer != null && itemTimer.isActivated() && itemTimer.getAvailableIn() >= berserkerModeInfo.BACK_TO_NORMAL_RADIUS_BEFORE) {
                            radius = berserkerModeInfo.ABILITY_RADIUS;
                            this.berserkerStatus += " | using ability radius for " +
                                    (itemTimer.getAvailableIn() - berserkerModeInfo.BACK_TO_NORMAL_RADIUS_BEFORE);
                        } else if (blacklightGate.currentWave >= berserkerModeInfo.NON_ABILITY_RADIUS_WAVE) {
                            radius = berserkerModeInfo.NON_ABILITY_RADIUS;
                            this.berserkerStatus += " | using CD-Ability radius";
                        } else {
                            this.berserkerStatus += " | using npc-table radius";
                        }
                    }
                }
            }
        }

        // With a hero-aggroed NPC present, the movement goes through moveToEntity with the extra
        // flag set.
        if (npcTracker.hasPlayerAggro()) roamer.moveToEntity(npc, radius, true);
        else roamer.moveToShip(npc, radius);
    }

    /**
     * Returns the first available ship ability that is in berserkerAbilities, in the order the
     * hero's item list gives, whether or not it is ready; null when none match.
     */
    private Item findReadyAbility() {
        return heroItems.getItems(ItemCategory.SHIP_ABILITIES)
                .stream()
                .filter(Item::isAvailable)
                .filter(this::isBerserkerAbility)
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches by id against the three listed abilities.
     */
    private boolean isBerserkerAbility(Item i) {
        for (SelectableItem.Ability a : berserkerAbilities) {
            if (a.getId().equals(i.getId())) return true;
        }
        return false;
    }

    private static final SelectableItem.Ability[] berserkerAbilities = {
            SelectableItem.Ability.BERSERKER_RVG,
            SelectableItem.Ability.ORCUS_ASSIMILATE,
            SelectableItem.Ability.CITADEL_PLUS_PRISMATIC_ENDURANCE,
    };

    /**
     * Rebuilt while fighting and drawn after "ON" in the overlay; cleared at the start of each
     * gate tick.
     */
    private String berserkerStatus = "";

    @Override
    public void onBackgroundTick() {
        LicenseCheck.verify(featureDefinition);
    }

    @Override
    public void onDraw(MapGraphics graphics) {
        // Draws only while this module is the active one.
        if (main.getModule() != this) return;

        graphics.setColor("text_dark");
        graphics.drawString(5, 40, "Berserker Mode: " + (settings.BERSERKER_MODE.ENABLED ? "ON" + berserkerStatus : "OFF"), MapGraphics.StringAlign.LEFT);
    }

    @Override
    public void setConfig(EternalConfig o) {
        // Config changes take the same path as setSettings.
        setSettings(o);
    }
}
