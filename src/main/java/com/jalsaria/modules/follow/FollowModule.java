/*
 * Makes the hero follow another ship, chosen by player tag, configured ID or group leader, and
 * fight around it. When no such ship is found, it waits at a safe spot or runs a loot-and-collect
 * roam. Each tick resets the per-tick follow state and lets the routine act first. It then updates
 * pet gear and picks a mode with chooseMode. The follow modes then travel to the member's map and
 * position or, once the ship is visible, choose a target with findNextTarget, apply a ship config
 * through applyCombatMode and move through moveToTarget. The find methods fill the shared fields
 * followedShip and groupMaster, which tick reads, so chooseMode must run before the mode branches.
 */
package com.jalsaria.modules.follow;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.ConfigEntity;
import com.github.manolo8.darkbot.config.NpcExtraFlag;
import com.github.manolo8.darkbot.config.PlayerInfo;
import com.github.manolo8.darkbot.config.SafetyInfo;
import com.github.manolo8.darkbot.config.types.suppliers.PetGearSupplier;
import com.github.manolo8.darkbot.core.entities.BattleStation;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Pet;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.itf.NpcExtraProvider;
import com.github.manolo8.darkbot.core.itf.Task;
import com.github.manolo8.darkbot.core.manager.PetManager;
import com.github.manolo8.darkbot.core.manager.StarManager;
import com.github.manolo8.darkbot.core.objects.LocationInfo;
import com.github.manolo8.darkbot.core.objects.Map;
import com.github.manolo8.darkbot.core.objects.group.Group;
import com.github.manolo8.darkbot.core.objects.group.GroupMember;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.modules.LootNCollectorModule;
import com.github.manolo8.darkbot.modules.MapModule;
import com.github.manolo8.darkbot.modules.utils.SafetyFinder;
import com.jalsaria.EternalController.ShipFormation;
import com.jalsaria.FollowExtraFlags;
import com.jalsaria.FollowFlags;
import com.jalsaria.FollowLifeSaver;
import com.jalsaria.FollowLootModule;
import com.jalsaria.FollowTargetScorer;
import com.jalsaria.ItemKeyBinder;
import com.jalsaria.KekkaModule;
import com.jalsaria.LaserAttackBase;
import com.jalsaria.SignatureGuard;
import com.jalsaria.license.LicenseCheck;
import com.jalsaria.modules.follow.config.FollowConfig;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Stream;

@Feature(name = "Guardian [KD]", description = "[Kekka Donor Only] - He follow, he protecc but most important - he attac")
public class FollowModule extends KekkaModule<FollowConfig> implements Configurable<FollowConfig>, NpcExtraProvider, Task {

    /**
     * Metadata key under which isTargeting stores an NPC's last seen target together with an
     * expiry time.
     */
    private static final String ATTACK_METADATA_KEY = "KEKKA_ATTACK";

    private Group group;

    private LaserAttackBase attackController;

    /**
     * Starts as WAIT, so canRefresh returns true before the first tick picks a mode.
     */
    private FollowMode mode = FollowMode.WAIT;

    /**
     * Ship followed in the current tick; tick resets it to null and chooseMode or the group branch
     * sets it again.
     */
    public Ship followedShip;
    /**
     * Map on which the fight path last ran; ensureOnMap returns to it when REMEMBER_MAP is set.
     */
    private Map lastMap;

    /**
     * Followed ship from the last follow tick, reused to stay at a dead group member's last
     * location.
     */
    public Ship previousShip;

    /**
     * Last time any ship was seen targeting the hero; set in findNextTarget and read by
     * updatePetGear.
     */
    private long lastAggressionTime;

    /**
     * Last time a target was engaged; it delays both the switch back to roam config and the cloak
     * key.
     */
    private long lastAttackCommandTime;

    private LootNCollectorModule roamModule;

    /**
     * Time until which combo repair stays forced on; 0 means no repair window has been started.
     */
    private long comboRepairUntil;

    /**
     * Earliest time of the next cloak key press, set 2 seconds ahead after each successful press.
     */
    private long cloakUntil;

    /**
     * Earliest time the followed ship may be selected again, set 1.5 seconds ahead after each
     * selection.
     */
    private long targetLockUntil;

    /**
     * Result of the last donor check in tick, also read by status.
     */
    private boolean donorActive;

    /**
     * Group member being followed in the group modes; set by the group finders and cleared each
     * tick.
     */
    private GroupMember groupMaster;

    private FollowLifeSaver safetyRoamController;

    private ItemKeyBinder equipmentHelper;

    private static final String EXTRA_CPU_EQUIPMENT_KEY = "equipment_extra_cpu_cl04k";

    /**
     * Set by flyToSafety when it finds a safety spot and cleared at the start of each tick; status
     * reports it.
     */
    private boolean flyingToSafety;

    /**
     * After the base install, the controllers are built only when this class carries the same
     * signers as both SignatureGuard and LicenseCheck; otherwise install returns early.
     */
    public void install(Main main) {
        super.install(main);

        if (!Arrays.equals(SignatureGuard.class.getSigners(), this.getClass().getSigners())) {
            return;
        }

        if (!Arrays.equals(LicenseCheck.class.getSigners(), this.getClass().getSigners())) {
            return;
        }

        // Group reference taken once from the GUI manager and read by every group finder.
        group = main.guiManager.group.group;
        attackController = new LaserAttackBase(main, this);
        roamer = new FollowTargetScorer(main, this);
        safetyRoamController = new FollowLifeSaver(main, this);
        roamModule = new FollowLootModule(main);
        equipmentHelper = new ItemKeyBinder(main.facadeManager);
    }

    @Override
    public void onTickTask() {

    }

    public NpcExtraFlag[] values() {
        return FollowExtraFlags.values();
    }

    @Override
    public void onBackgroundTick() {
        LicenseCheck.verify(featureDefinition);
    }

    /**
     * Refreshing is allowed while waiting, left to the roam module while roaming, and refused in
     * every follow mode.
     */
    @Override
    public boolean canRefresh() {
        if (mode == FollowMode.WAIT)
            return true;
        if (mode == FollowMode.ROAM)
            return roamModule.canRefresh();
        return false;
    }

    /**
     * Builds "mode | Following: name | attack or routine status | Flying to safety"; the following
     * and safety parts appear only when they apply this tick.
     */
    @Override
    public String status() {
        if (!donorActive)
            return "Kekka-Donor feature only. Support the development of kekka by donating";
        return mode.getStatus() +
                (followedShip != null ? " | Following: " + followedShip.playerInfo.username : "") +
                " | " + (routine.isNotWaiting() ? attackController.status() : routine.status()) +
                (flyingToSafety ? " | Flying to safety" : "");
    }

    @Override
    public void tick() {
        if (!(donorActive = LicenseCheck.isDonor()))
            return;

        // The result is unused here; the places that act on a portal jump repeat this check.
        safetyRoamController.shouldJumpToPortal();

        // Per-tick state is cleared so a ship from an earlier tick is not followed; chooseMode
        // fills it again.
        followedShip = null;
        groupMaster = null;
        flyingToSafety = false;

        // While the routine is busy it owns the tick, and during a SOLAR_CLASH routine the
        // collector's box config is applied.
        if (!routine.isNotWaiting()) {
            if (routine.current.type.contains("SOLAR_CLASH")) {
                hero.setMode(settings.COLLECTOR.BEHEMOTH_BOX_CONFIG);
            }
            return;
        }

        // Pet gear is updated before the mode is chosen, so it happens on every tick the routine
        // is idle, whatever the mode.
        updatePetGear();
        mode = chooseMode();

        switch (mode) {
            case GROUP_TAG:
            case GROUP_ID:
            case GROUP_MASTER:
                // Group modes stop here when the hero was sent toward the member's map id or a
                // portal jump is pending.
                if (!LicenseCheck.isDonor() || !ensureOnMap(groupMaster != null))
                    break;
                // The previous ship is reused only when KEEP_AT_MASTER_DEAD_LOC is on, the member
                // is dead, and the previous ship is that member within 1000 units of its reported
                // location. For example, a dead leader whose last seen ship is 600 units from its
                // reported spot keeps the hero there; at 1200 units the hero flies to safety.
                if (!settings.MISCELLANEOUS.KEEP_AT_MASTER_DEAD_LOC || !groupMaster.isDead ||
                        (followedShip != null && followedShip != previousShip) ||
                        previousShip == null || previousShip.id != groupMaster.id ||
                        previousShip.locationInfo.distance(groupMaster.location) >= 1000) {
                    if (groupMaster.isDead) {
                        flyToSafety();
                        break;
                    }
                    // Looks for the member's ship by id among the visible ships.
                    followedShip = ships.stream().filter(s -> s.id == groupMaster.id).findFirst().orElse(null);
                } else {
                    followedShip = previousShip;
                }
                // The master is out of view, so the hero moves toward its known position, or waits
                // while it is unknown (0,0), and skips attacking this tick.
                if (followedShip == null) {
                    if (groupMaster.location.x != 0 || groupMaster.location.y != 0)
                        hero.drive.move(groupMaster.location);
                    break;
                }
                // falls through: the group member is followed like a nearby ship
            case NEAR_TAG:
            case NEAR_ID:
                // Remembered so the dead-location case above can reuse it on the next tick.
                previousShip = followedShip;
                safetyRoamController.tick();

                // Fighting goes on unless HP is low and flyToSafety finds a spot; STRICT_MODE
                // keeps fighting even at low HP, and a pending portal jump makes flyToSafety
                // return false.
                if (hasFollowFlag(FollowFlags.FollowFlag.STRICT_MODE) || !safety.isHpLow() || !flyToSafety()) {
                    // Box collection takes the whole tick when enabled and either allowed while
                    // attacking or nothing is targeted.
                    if (settings.COLLECTOR.ENABLED && (settings.COLLECTOR.COLLECT_ON_ATTACKING || !attackController.hasTarget()) && routine.shouldCollectBox()) {
                        routine.tryCollectNearestBox();
                        return;
                    }

                    attackController.target = findNextTarget();

                    // Only targets within 3000 units of the followed ship are engaged; a farther
                    // target falls to the idle branch.
                    if (attackController.hasTarget() && followedShip.locationInfo.distance(attackController.target) < 3000) {
                        applyCombatMode(true, attackController.target);
                        lastAttackCommandTime = System.currentTimeMillis();
                        // Within 2500 units of the followed ship the hero moves relative to the
                        // target: it avoids an NPC, and keeps 500 units from a ship attacking it
                        // or 300 from any other. Farther away it keeps roaming within 350 of the
                        // followed ship.
                        if (hero.locationInfo.distance(followedShip) < 2500) {
                            if (attackController.target instanceof Npc) {
                                moveToTarget(false, 0);
                            } else {
                                moveToTarget(false,
                                        (attackController.target instanceof Ship && ((Ship) attackController.target).isAttacking(hero)) ?
                                                500 : 300);
                            }
                        } else {
                            moveToTarget(true, 350);
                        }
                        attackController.tickAttack();
                    } else {
                        // Roam config returns only after KEEP_ATTACK_CONFIG_FOR seconds without an
                        // attack and with shield at least REPAIR_SHIELD; for example, a value of 5
                        // keeps the attack config until 5000 ms after lastAttackCommandTime.
                        if (lastAttackCommandTime + settings.KEEP_ATTACK_CONFIG_FOR * 1000L < System.currentTimeMillis() &&
                                hero.health.shieldPercent() >= settings.REPAIR_SHIELD) {
                            applyCombatMode(false, null);
                        }

                        // Cloaks once CLOAK_DIFF_LAST_ATTACK seconds have passed since the last
                        // attack, where 0 disables it. The key press is evaluated last, so it
                        // happens only when every other condition holds.
                        if (!hero.invisible && settings.MISCELLANEOUS.CLOAK_DIFF_LAST_ATTACK != 0 && cloakUntil < System.currentTimeMillis() &&
                                lastAttackCommandTime + settings.MISCELLANEOUS.CLOAK_DIFF_LAST_ATTACK * 1000L < System.currentTimeMillis() &&
                                equipmentHelper.pressItemKey(EXTRA_CPU_EQUIPMENT_KEY, CategoryBar.CategoryType.CPUS)) {
                            cloakUntil = System.currentTimeMillis() + 2000;
                        }

                        moveToTarget(true, 350);
                        // Within 800 units the followed ship is selected at most every 1.5 seconds
                        // while it is not the map target; once it is, the controller only fights
                        // back if attacked.
                        if (hero.locationInfo.distance(followedShip) < 800) {
                            if (!main.mapManager.isTarget(followedShip) && targetLockUntil < System.currentTimeMillis()) {
                                hero.setTarget(followedShip);
                                attackController.selectEntity(true, followedShip);
                                targetLockUntil = System.currentTimeMillis() + 1500;
                            } else {
                                attackController.attackIfAttacked();
                            }
                        }
                    }
                    // Recorded only on the fight path, not when the hero leaves for safety.
                    this.lastMap = hero.map;
                }
                break;
            case WAIT:
                if (settings.MAP.ENABLED)
                    ensureOnMap(false);
                flyToSafety();
                break;
            // A pending portal jump takes precedence over the loot-and-collect tick.
            case ROAM:
                if (settings.MAP.ENABLED)
                    ensureOnMap(false);
                if (safetyRoamController.shouldJumpToPortal()) {
                    safetyRoamController.jumpToPortal();
                    break;
                }
                roamModule.tick();
                break;
        }
    }

    /**
     * Inside a preferred area with KEEP_ATTACK_IN_PREFERRED, the offensive config is used whole.
     * Otherwise the formation is copied from the followed ship, or else taken from the run config
     * when HP is below USE_RUN_AT (0 disables this). When attacking, it is the NPC's
     * attackFormation if set and the offensive formation otherwise; when idle, the roam formation.
     * The config number follows the same run, offensive or roam choice. For example, USE_RUN_AT 30
     * at 20% HP selects the run config.
     */
    private void applyCombatMode(boolean attack, Entity target) {
        Config.ShipConfig config = new Config.ShipConfig();
        boolean runAway = settings.LIFE_SAVER.USE_RUN_AT != 0 && settings.LIFE_SAVER.USE_RUN_AT > hero.health.hpPercent();
        if (settings.MISCELLANEOUS.KEEP_ATTACK_IN_PREFERRED &&
                ConfigEntity.INSTANCE.getOrCreatePreferred().contains(hero.locationInfo.now)) {
            config = this.config.GENERAL.OFFENSIVE;
        } else {
            if (settings.MISCELLANEOUS.COPY_MASTER_FORMATIONS) {
                config.FORMATION = getMasterFormation();
            } else {
                config.FORMATION = runAway ? this.config.GENERAL.RUN.FORMATION :
                        (attack ? target instanceof Npc && ((Npc) target).npcInfo.attackFormation != null ?
                                ((Npc) target).npcInfo.attackFormation : this.config.GENERAL.OFFENSIVE.FORMATION :
                                this.config.GENERAL.ROAM.FORMATION);
            }
            if (runAway) {
                config.CONFIG = this.config.GENERAL.RUN.CONFIG;
            } else {
                config.CONFIG = attack ? this.config.GENERAL.OFFENSIVE.CONFIG : this.config.GENERAL.ROAM.CONFIG;
            }
        }

        hero.setMode(config);
    }

    /**
     * Maps the followed ship's formation id to a ShipFormation and asks the key binder for its
     * key; followedShip must be set.
     */
    private Character getMasterFormation() {
        ShipFormation formation = ShipFormation.of(this.followedShip.formationId);
        return equipmentHelper.getDroneFormationKey(formation);
    }

    /**
     * STRICT_MODE ignores roam and range and drives to the followed ship, or to its loaded
     * destination with STRICT_MODE_DESTINATION, re-issuing the move only when the current goal is
     * more than 70 units off. Roaming circles the ship's destination or position, an NPC target is
     * avoided through the scorer, and any other target is approached at range, or at 950 when it
     * has effect 325.
     */
    private void moveToTarget(boolean roam, int range) {
        if (hasFollowFlag(FollowFlags.FollowFlag.STRICT_MODE)) {
            LocationInfo loc = hasFollowFlag(FollowFlags.FollowFlag.STRICT_MODE_DESTINATION) &&
                    followedShip.shipInfo.destination.isLoaded() ?
                    followedShip.shipInfo.destination : followedShip.locationInfo;

            // If it's far enough, try to move
            if (drive.movingTo().distance(loc) > 70) {
                drive.move(loc.now);
            }
        } else if (roam) {
            roamAround(followedShip.shipInfo.destination.isLoaded() ?
                    followedShip.shipInfo.destination.now : followedShip.locationInfo.now, range);
        } else if (attackController.target instanceof Npc) {
            roamer.avoidNpc((Npc) attackController.target);
        } else {
            roamer.moveToEntity(attackController.target, attackController.target.hasEffect(325) ? 950 : range, attackController.target instanceof Ship);
        }
    }

    /**
     * Use PetManager to manage the currently active pet gear.
     * Combo repair is used when health is missing, nothing attacked the hero for 5 seconds
     * and health or shield increased recently; once started it is kept for 5 seconds.
     */
    private void updatePetGear() {
        PetManager pet = main.guiManager.pet;
        pet.setEnabled(true);

        // Counts absolute HP points missing: with max 300000, hp 250000 and a threshold of 40000,
        // the 50000 missing points qualify.
        boolean missingHealth = hero.health.maxHp - hero.health.hp > settings.PET.MIN_HP_TO_USE_COMBO;
        // True once more than 5 seconds have passed since the last aggression, despite its name.
        boolean not5sSinceLastAttack = lastAggressionTime + 5000 < System.currentTimeMillis();
        boolean healthIncreasedRecently = hero.health.hpIncreasedIn(2000);
        boolean shieldIncreasedRecently = hero.health.shIncreasedIn(2000);
        // True when the pet reports no cooldown for id 6.
        boolean notUsingCombo = !pet.hasCooldown(6);

        if (settings.PET.USE_COMBO_REPAIR && pet.hasGear(PetGearSupplier.Gears.COMBO_REPAIR) && (
                notUsingCombo && missingHealth && not5sSinceLastAttack && (healthIncreasedRecently || shieldIncreasedRecently) ||
                        comboRepairUntil > System.currentTimeMillis()
        )) {
            pet.setOverride(PetGearSupplier.Gears.COMBO_REPAIR);
            // Set only when no window is recorded, so the 5-second window is not extended while
            // repair continues; the else branch resets it to 0.
            if (comboRepairUntil == 0) {
                comboRepairUntil = System.currentTimeMillis() + 5000;
            }
        } else {
            comboRepairUntil = 0;
            pet.setOverride(settings.PET.DEFAULT_MODULE);
        }
    }

    /**
     * Returns null for non-donors or when nothing qualifies. Otherwise it takes the qualifying
     * ship, NPC or battle station with the lowest priority value, breaking ties by distance from
     * the hero.
     */
    private Entity findNextTarget() {
        if (!LicenseCheck.isDonor())
            return null;

        return Stream.of(ships, npcs, main.mapManager.entities.battleStations)
                .flatMap(Collection::stream)
                .peek(e -> {
                    // peek runs on every entity before filtering, because min consumes the whole
                    // stream; with REMOVE_BASE_AVOIDANCE, stations for which use() returns true
                    // get hullId -1.
                    if (settings.MAP.REMOVE_BASE_AVOIDANCE && e instanceof BattleStation && ((BattleStation) e).use()) {
                        ((BattleStation) e).hullId = -1;
                    }
                    // Aggression is recorded even for ships that the filter then drops.
                    if (e instanceof Ship && isTargeting((Ship) e, hero)) {
                        lastAggressionTime = System.currentTimeMillis();
                    }
                })
                .filter(e -> e instanceof BattleStation ? isTargeting(followedShip, e) :
                        e instanceof Npc ?
                                ((hasAttackFlag(FollowFlags.DefendFlag.ATTACK_NPC)
                                        && isTargeting(followedShip, e)
                                        && (!hasAttackFlag(FollowFlags.DefendFlag.RESPECT_NPC_TABLE_KILL) || ((Npc) e).npcInfo.kill)
                                        || hasAttackFlag(FollowFlags.DefendFlag.DEFEND_FROM_ALIENS) && isTargeting((Ship) e, followedShip)
                                        || hasAttackFlag(FollowFlags.DefendFlag.ALIEN_DEFEND_YOURSELF) && isTargeting((Ship) e, hero))) :
                                (hasAttackFlag(FollowFlags.DefendFlag.ATTACK_PLAYER) && followedShip.isAttacking((Ship) e)
                                        || hasAttackFlag(FollowFlags.DefendFlag.DEFEND_MASTER) && isTargeting((Ship) e, followedShip)
                                        || hasAttackFlag(FollowFlags.DefendFlag.DEFEND_YOURSELF) && isTargeting((Ship) e, hero) && e != followedShip
                                        || (hasAttackFlag(FollowFlags.DefendFlag.AUTO_ATTACK_ENEMIES) && followedShip != e &&
                                        ((Ship) e).playerInfo.isEnemy() && followedShip.locationInfo.distance(e) < settings.MISCELLANEOUS.RADIUS_AUTO_ATTACK

                                        ))
                )
                .min(Comparator.comparingInt((Entity e) -> {
                    // Lower values win: stations get -4; ships lose 10 for targeting the hero, 8
                    // or 2 for targeting the master, 4 when the master attacks them and 3 as
                    // nearby enemies; NPCs and pets add 1. For example, a player targeting the
                    // master under PRIORITIZE_DEFEND_MASTER that the master also attacks scores
                    // -12, beating an NPC targeting the hero at -9.
                    if (e instanceof BattleStation) {
                        return -4;
                    } else {
                        Ship ship = (Ship) e;
                        boolean targetHero = isTargeting(ship, hero);
                        boolean targetMaster = isTargeting(ship, followedShip);
                        boolean masterAttacks = followedShip.isAttacking(ship);
                        int priority = 0;

                        if (targetHero) {
                            priority -= hasAttackFlag(FollowFlags.DefendFlag.PRIORITIZE_DEFEND_YOURSELF) ? 10 : 0;
                        }
                        if (targetMaster) {
                            priority -= (hasAttackFlag(FollowFlags.DefendFlag.PRIORITIZE_DEFEND_MASTER) && !(ship instanceof Npc)) ? 8 : 2;
                        }
                        if (masterAttacks) {
                            priority -= 4;
                        }

                        if (!(ship instanceof Npc) && hasAttackFlag(FollowFlags.DefendFlag.AUTO_ATTACK_ENEMIES) && ship.playerInfo.isEnemy() && followedShip.locationInfo.distance(e) < settings.MISCELLANEOUS.RADIUS_AUTO_ATTACK) {
                            priority -= 3;
                        }

                        return !(ship instanceof Npc || ship instanceof Pet) ?
                                priority : priority + 1;
                    }
                }).thenComparingDouble(e -> hero.locationInfo.distance(e) - (e == attackController.target ? 150 : 0)))
                .orElse(null);
    }

    /**
     * Players match by comparing the target address directly. An NPC's match is stored with an
     * expiry of now plus 1200 ms, so it keeps counting for 1.2 seconds after it was last seen,
     * even if its target field changes.
     */
    private boolean isTargeting(Ship o, Entity target) {
        if (o instanceof Npc) {
            if (o.shipInfo.target == target.address) {
                o.setMetadata(ATTACK_METADATA_KEY, new AbstractMap.SimpleEntry<>(target, System.currentTimeMillis() + 1200));
            }
            AbstractMap.SimpleEntry<Entity, Long> t = (AbstractMap.SimpleEntry<Entity, Long>) o.getMetadata(ATTACK_METADATA_KEY);
            return t != null && t.getKey() == target && t.getValue() > System.currentTimeMillis();
        } else {
            return o.shipInfo.target == target.address;
        }
    }

    /**
     * A pending portal jump wins and returns false. Otherwise run mode is set and the nearest
     * valid safety is chosen by path distance minus radius, floored at 0. A move is issued only
     * when the current goal lies outside that radius. The move goes to a point 30% to 90% of the
     * radius from the centre, along the centre-to-hero angle jittered by up to 0.1 radians; a
     * radius of 500 gives 150 to 450 units. Returns whether a spot was found.
     */
    private boolean flyToSafety() {
        if (safetyRoamController.shouldJumpToPortal()) {
            safetyRoamController.jumpToPortal();
            return false;
        }
        hero.runMode();
        SafetyInfo safePos = main.mapManager.safeties.stream().filter(safety -> safety.entity != null && !safety.entity.removed)
                .filter(this::isValidSafety)
                .peek(safety -> safety.distance = Math.max(0, drive.distanceBetween(hero.locationInfo.now, safety.x, safety.y) - safety.radius()))
                .min(Comparator.comparingDouble(s -> s.distance))
                .orElse(null);
        if (safePos != null && drive.movingTo().distance(safePos.x, safePos.y) > safePos.radius()) {
            Location safeLoc = new Location(safePos.x, safePos.y);
            double ang = safeLoc.angle(hero.locationInfo.now) + Math.random() * 0.2 - 0.1;
            drive.move(Location.of(safeLoc, ang, -safePos.radius() * (0.3 + 0.6 * Math.random())));
        }

        flyingToSafety = safePos != null;
        return flyingToSafety;
    }

    /**
     * No new move is issued while the current goal is within radius of loc; otherwise a random
     * point up to radius away, in any direction, is chosen.
     */
    private void roamAround(Location loc, double radius) {
        if (drive.movingTo().distance(loc) < radius) return;
        drive.move(Location.of(loc, Math.random() * Math.PI * 2, Math.random() * radius));
    }

    /**
     * CBS spots are rejected when the station is an enemy, or when its hullId is 0 in ALLY mode.
     * Every other spot must have a runMode at or before REPAIR in Escaping order.
     */
    private boolean isValidSafety(SafetyInfo info) {
        if (info.type == SafetyInfo.Type.CBS) {
            BattleStation entity = (BattleStation) info.entity;
            if (entity.info.isEnemy() || (entity.hullId == 0 && info.cbsMode == SafetyInfo.CbsMode.ALLY))
                return false;
        }
        return info.runMode.ordinal() <= SafetyFinder.Escaping.REPAIR.ordinal();
    }

    /**
     * ignoreMap targets the group member's map; otherwise the remembered map is used when
     * REMEMBER_MAP is on and one exists, else WAIT_MAP. It returns false after switching to a
     * MapModule toward that map or on a pending portal jump, and true only when on the map with no
     * jump pending.
     */
    private boolean ensureOnMap(boolean ignoreMap) {
        int targetMap = ignoreMap ? groupMaster.mapId : (
                settings.MAP.REMEMBER_MAP && lastMap != null ? lastMap.id : settings.MAP.WAIT_MAP
        );

        if (hero.map.id != targetMap) {
            ((MapModule) main.setModule(new MapModule())).setTarget(StarManager.getInstance().byId(targetMap));
            return false;
        }
        if (safetyRoamController.shouldJumpToPortal()) {
            safetyRoamController.jumpToPortal();
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first success wins; PRIORITIZE_GROUP_MASTER moves the
     * leader check to the front. When nothing is found it returns WAIT if SHOULD_WAIT is set and
     * ROAM otherwise.
     */
    private FollowMode chooseMode() {
        if (hasFollowFlag(FollowFlags.FollowFlag.PRIORITIZE_GROUP_MASTER) && hasFollowFlag(FollowFlags.FollowFlag.GROUP_MASTER_ENABLED) && findGroupMaster())
            return FollowMode.GROUP_MASTER;
        if (hasFollowFlag(FollowFlags.FollowFlag.PLAYER_TAG_ENABLED) && findNearTagged())
            return FollowMode.NEAR_TAG;
        if (hasFollowFlag(FollowFlags.FollowFlag.PLAYER_TAG_ENABLED) && findGroupTagged())
            return FollowMode.GROUP_TAG;
        if (hasFollowFlag(FollowFlags.FollowFlag.ID_MASTER_ENABLED) && findGroupById())
            return FollowMode.GROUP_ID;
        if (hasFollowFlag(FollowFlags.FollowFlag.GROUP_MASTER_ENABLED) && findGroupMaster())
            return FollowMode.GROUP_MASTER;
        if (hasFollowFlag(FollowFlags.FollowFlag.ID_MASTER_ENABLED) && findNearById())
            return FollowMode.NEAR_ID;

        if (settings.MAP.SHOULD_WAIT)
            return FollowMode.WAIT;

        return FollowMode.ROAM;
    }

    /**
     * Walks the stored player infos in map order, and the first tagged player with a visible ship
     * wins.
     */
    private boolean findNearTagged() {
        if (settings.FOLLOW_TAG == null)
            return false;
        for (PlayerInfo userInfo : main.config.PLAYER_INFOS.values()) {
            if (settings.FOLLOW_TAG.has(userInfo)) {
                followedShip = ships.stream().filter(s -> s.id == userInfo.userId).findFirst().orElse(null);
                if (followedShip != null) {
                    break;
                }
            }
        }
        return followedShip != null;
    }

    /**
     * Like findNearTagged, but matches tagged players against group membership instead of visible
     * ships.
     */
    private boolean findGroupTagged() {
        if (!group.isValid() || settings.FOLLOW_TAG == null)
            return false;
        for (PlayerInfo userInfo : config.PLAYER_INFOS.values()) {
            if (settings.FOLLOW_TAG.has(userInfo)) {
                groupMaster = group.getMember(userInfo.userId);
                if (groupMaster != null) {
                    break;
                }
            }
        }
        return groupMaster != null;
    }

    private boolean findGroupById() {
        // A FOLLOW_ID of 0 means no ID is configured.
        if (!group.isValid() || settings.FOLLOW_ID == 0)
            return false;
        groupMaster = group.getMember(settings.FOLLOW_ID);
        return groupMaster != null;
    }

    private boolean findGroupMaster() {
        // Fails when the hero leads the group; otherwise the first member flagged as leader is
        // taken.
        if (!group.isValid() || group.isLeader)
            return false;
        for (GroupMember m : group.members) {
            if (m.isLeader) {
                groupMaster = m;
                break;
            }
        }
        return groupMaster != null;
    }

    private boolean findNearById() {
        if (settings.FOLLOW_ID == 0)
            return false;
        followedShip = ships.stream().filter(s -> s.id == settings.FOLLOW_ID).findFirst().orElse(null);
        return followedShip != null;
    }

    private boolean hasFollowFlag(FollowFlags.FollowFlag flag) {
        return settings.FOLLOW_FLAGS.contains(flag);
    }

    private boolean hasAttackFlag(FollowFlags.DefendFlag flag) {
        return settings.ATTACK_FLAGS.contains(flag);
    }

    /**
     * Hands the config to the base class's settings, which every settings read in this class uses.
     */
    public void setConfig(FollowConfig config) {
        super.setSettings(config);
    }

    /**
     * Each mode carries the text that status shows first; the three group modes share one branch
     * in tick.
     */
    enum FollowMode {
        NEAR_TAG("Following PlayerTag"),
        GROUP_TAG("PlayerTag in Group"),
        GROUP_ID("ID in Group"),
        GROUP_MASTER("Following Group Master"),
        NEAR_ID("Following ID"),
        ROAM("Using Loot&Collect"),
        WAIT("Waiting in safety");

        private final String status;

        FollowMode(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
