/*
 * Plays galaxy gates as a per-tick state machine. While the routine is not waiting, each tick
 * checks the current target for a bugged hp reading, renews the safety timers, picks a GalaxyState
 * from the map, target and hull, sets the ship config, and then runs that state's movement or
 * attack. selectTarget, isTargetable and checkNpcBug share attacker.target and npc metadata, so an
 * npc marked bugged is skipped for a while. Every tick also refreshes each gate's status from the
 * spinner and flags the current gate to be left once its configured wave is reached. setSettings
 * trims and fills GALAXY_INFO, which tick reads.
 */
package com.jalsaria.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.NpcExtraFlag;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.itf.NpcExtraProvider;
import com.github.manolo8.darkbot.core.objects.Health;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.modules.MapModule;
import com.jalsaria.GameSetup;
import com.jalsaria.GameUtils;
import com.jalsaria.GalaxyGate2;
import com.jalsaria.KekkaModule;
import com.jalsaria.NpcFlag;
import com.jalsaria.NpcTracker;
import com.jalsaria.core.config.galaxy.GalaxyConfig;
import com.jalsaria.core.config.galaxy.GalaxyInfo;

import eu.darkbot.api.managers.GalaxySpinnerAPI;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

@Feature(name = "Galaxy Module", description = "Makes Galaxy Gates")
public class GalaxyModule extends KekkaModule<GalaxyConfig> implements Configurable<GalaxyConfig>, NpcExtraProvider {
    /**
     * resolveState replaces this each tick, but selectTarget and checkNpcBug run before that and
     * so see the previous tick's state.
     */
    private GalaxyState state = GalaxyState.BASE;
    /**
     * Metadata keys kept on each Npc. The check time is when a 0/0 hp reading was first seen. The
     * bugged time is when the npc was declared bugged, and isTargetable reads it.
     */
    private static final String HP_CHECK_TIME_KEY = "KEKKA_NPC_HP_CHECK_TIME",
            HP_BUGGED_TIME_KEY = "KEKKA_NPC_HP_BUGGED_TIME";
    private final GalaxySpinnerAPI spinner;
    /**
     * waitUntil is pushed 5 s ahead while portals are visible. lastRefreshCheck starts at
     * construction and drives refreshIfStuck.
     */
    private long waitUntil, lastRefreshCheck = System.currentTimeMillis();
    /**
     * True when every npc other than the target is beyond SAFE_RADIUS. It is also true when there
     * are no other npcs, since allMatch on an empty stream is true.
     */
    private boolean allNpcsSafe;
    /**
     * Set by checkNpcBug and cleared in BASE. While set, JUMPING jumps out and the status shows a
     * suffix.
     */
    private boolean npcBugJump;
    /**
     * checkNpcBug's memory of last tick's target and of when it started holding that target within
     * 900.
     */
    Npc lastTarget;
    long targetSince;

    public GalaxyModule(GalaxySpinnerAPI spinner) {
        this.spinner = spinner;
    }

    @Override
    public void install(Main main) {
        super.install(main);
    }

    @Override
    public NpcExtraFlag[] values() {
        return NpcFlag.values();
    }

    @Override
    public String status() {
        // In KAMIKAZE the movement's own kamikaze state is shown instead, plus the seconds left
        // while its task is not ready.
        String state = this.state == GalaxyState.KAMIKAZE ? movement.kamikazeState.toString() : this.state.toString();
        if (this.state == GalaxyState.KAMIKAZE && !movement.kamikazeTask.isReady())
            state += " " + movement.kamikazeTask.getRemainingSeconds();

        return MessageFormat.format("Kekka {0} | {1} | {2} | Npc: {3} {4} | {5}", version, state,
                attacker.hasTarget() ? attacker.status() : routine.status(), npcs.size(), npcTracker.getTimedShipCount(),
                settings.getWaveSummary()) + (npcBugJump ? " | Jumping-out due to npc bug" : "");
    }

    @Override
    public void setSettings(GalaxyConfig settings) {
        super.setSettings(settings);
        // Removes entries whose key names no GalaxyGate2 value, then adds a GalaxyInfo for each
        // missing gate and binds every entry to its gate data. The keys then match the gate names
        // exactly.
        settings.GALAXY_INFO.keySet().retainAll(Arrays.stream(GalaxyGate2.values())
                .map(GalaxyGate2::toString).collect(Collectors.toSet()));
        Arrays.stream(GalaxyGate2.values()).forEach(m ->
                settings.GALAXY_INFO.computeIfAbsent(m.toString(), s -> new GalaxyInfo()).setGateData(m));

        settings.refreshAllGates();
        GameSetup.initialize();
    }

    @Override
    public void tick() {
        super.tick();
        // Safety values are refreshed before resolveState reads allNpcsSafe, and the mode is set
        // before the state action moves the ship.
        if (routine.isNotWaiting()) {
            if (state == GalaxyState.ATTACKING || state == GalaxyState.KAMIKAZE)
                checkNpcBug();
            updateSafety();
            routine.tick();
            state = resolveState();
            movement.setState(state);
            applyMode();
            applyStateAction();
            safety.pressKeyWhileAiming(attacker.target);
            refreshIfStuck();
        }

        // Runs every tick, even while the routine is waiting.
        settings.GALAXY_INFO.forEach((m, i) -> i.refreshStatus(spinner, m));
        for (GalaxyInfo info : settings.GALAXY_INFO.values()) {
            if (!info.isInCurrentMap()) continue;

            // A jumpOutAtWave of 0 or less disables this. Once that wave is reached (by the spinner
            // or an npc's name), JUMPING sets the roamer to jump out.
            if (info.jumpOutAtWave > 0
                    && (info.currentWave >= info.jumpOutAtWave || npcTracker.hasPlayerNumbered(info.jumpOutAtWave))) {
                info.setInGate(true);
            }
            // Only the first gate whose map is current is checked.
            break;
        }
    }

    private void applyStateAction() {
        switch (state) {
            // Hands control to a new MapModule that travels to the faction's first zone.
            case TRAVELING:
                ((MapModule) main.setModule(new MapModule()))
                        .setTarget(main.starManager.byName(GameUtils.getFactionZone1Id()));
                break;
            case BASE:
                npcBugJump = false;
                roamer.goToGalaxyTarget();
                break;
            case JUMPING:
                // Leaves through the portal when the current gate's info has inGate set by the
                // wave check in tick, or when a bugged npc was found. Otherwise it calls
                // goToPortal(false).
                boolean jumpOut = settings.GALAXY_INFO.values().stream()
                        .filter(GalaxyInfo::isInCurrentMap)
                        .findFirst()
                        .filter(info -> info.inGate)
                        .isPresent() || npcBugJump;
                roamer.goToPortal(jumpOut);
                break;
            case COLLECTING:
                routine.tryCollectNearestBox();
                break;
            case WAITING:
                // Waits 5 s after portals were last seen, then drives to 80% of the map center's
                // coordinates. For example, a center of (10000, 6000) gives (8000, 4800).
                if (waitUntil < System.currentTimeMillis()) {
                    Location place = GameUtils.getMapCenter();
                    drive.move(place.x * 0.8, place.y * 0.8);
                }
                break;
            case KAMIKAZE:
                movement.kamikaze(attacker);
                break;
            case REPAIRING:
                setEscapeMode();
                break;
            case ATTACKING:
                setEscapeMode();
                attacker.doKillTargetTick();
                break;
            case ATTACKING_IN_CORNER:
                roamer.approachShip(attacker.target, 595);
                attacker.doKillTargetTick();
                break;
        }
    }

    private GalaxyState resolveState() {
        if (!hero.map.gg) {
            if (!hero.map.name.equals(GameUtils.getFactionZone1Id()))
                return GalaxyState.TRAVELING;
            return GalaxyState.BASE;
        }

        // Revive location 1 is enforced every tick spent in a gate.
        if (config.GENERAL.SAFETY.REVIVE_LOCATION != 1) {
            config.GENERAL.SAFETY.REVIVE_LOCATION = 1;
        }

        // With a target, precedence is kamikaze, then repair, then boxes, then corner attack when
        // all npcs are still. Without a target it is boxes, then portals, else waiting.
        if (selectTarget()) {
            safety.markForKill(attacker.target, 590);
            if (settings.KAMIKAZE.ENABLED && movement.canKamikaze()) {
                return GalaxyState.KAMIKAZE;
            }
            if (safety.isHpLow()) {
                return GalaxyState.REPAIRING;
            }
            if (routine.shouldCollectBox()) {
                return GalaxyState.COLLECTING;
            }
            if (npcTracker.isAllStill()) {
                return GalaxyState.ATTACKING_IN_CORNER;
            }
            return GalaxyState.ATTACKING;
        }
        if (routine.shouldCollectBox()) {
            return GalaxyState.COLLECTING;
        }
        if (!portals.isEmpty()) {
            return GalaxyState.JUMPING;
        }
        return GalaxyState.WAITING;
    }

    private void updateSafety() {
        if (!npcs.isEmpty() || !portals.isEmpty()) {
            // The deadline is 25 s ahead with portals and 5 s with only npcs. Nothing renews it on
            // an empty map, so it lapses and applyMode switches to END_GATE_CONFIG.
            movement.jumpDeadline = System.currentTimeMillis() + (portals.isEmpty() ? 5_000 : 25_000);
        }
        if (!portals.isEmpty()) {
            waitUntil = System.currentTimeMillis() + 5_000;
        }
        allNpcsSafe = npcs.stream()
                .filter(n -> n != attacker.target)
                .allMatch(n -> n.locationInfo.distance(hero) > settings.GENERAL.SAFE_RADIUS);
    }

    private boolean selectTarget() {
        // A distance penalty added to every npc except the current target, so switching needs a
        // clear gain.
        int switchPenalty = npcTracker.isIshPresent() ? 150 : 90;
        // In ATTACKING_IN_CORNER only npcs not away from home qualify, and in every other state
        // only npcs away from home. Ties on priority are broken by distance plus the penalty. With a
        // target at 500 and another at 450, the other scores 540, so the current target stays. If none
        // qualify, the closest targetable npc is used, ish included.
        Npc newTarget = state == GalaxyState.REPAIRING || state == GalaxyState.KAMIKAZE ?
                findClosestNpc(switchPenalty) :
                npcTracker.npcs.stream()
                        .filter(this::isTargetable)
                        .filter(n -> !n.ish)
                        .filter(n -> state == GalaxyState.ATTACKING_IN_CORNER == !NpcTracker.isShipAwayFromHome(n))
                        .min(Comparator.<Npc>comparingInt(n -> n.npcInfo.priority)
                                .thenComparing(n -> n.locationInfo.distance(hero) + (attacker.target == n ? 0 : switchPenalty)))
                        .orElse(npcs.isEmpty() ? null : findClosestNpc(switchPenalty));

        // Otherwise the current target is kept, even when a better one was found. A bugged one is
        // dropped.
        if (attacker.target == null || attacker.target.removed || attacker.target.ish || !isTargetable(attacker.target) ||
                state == GalaxyState.REPAIRING || state == GalaxyState.KAMIKAZE ||
                (newTarget != attacker.target && !settings.GENERAL.DONT_LET_FLY_CORNER && !allNpcsSafe))
            attacker.target = newTarget;

        // The result tells resolveState whether any target is held after the choice.
        return attacker.target != null;
    }

    private boolean isTargetable(Npc npc) {
        // When all npcs are still, a bugged npc stays targetable. Otherwise it is ignored for
        // IGNORE_NPC_FOR seconds after being marked; for example, 30 gives 30000 ms.
        Long time = (Long) npc.getMetadata(HP_BUGGED_TIME_KEY);
        return time == null || npcTracker.isAllStill() ||
                System.currentTimeMillis() > (time + settings.GENERAL.IGNORE_NPC_FOR * 1_000L);
    }

    private Npc findClosestNpc(int switchPenalty) {
        // The same switch penalty applies here, but ish npcs are not filtered out.
        return npcTracker.npcs.stream()
                .filter(this::isTargetable)
                .min(Comparator.comparingDouble(n -> n.locationInfo.distance(hero) + (attacker.target == n ? 0 : switchPenalty)))
                .orElse(null);
    }

    private void applyMode() {
        // Once the jump deadline has passed inside a gate, END_GATE_CONFIG overrides every state's
        // config.
        if (hero.map.gg && movement.jumpDeadline < System.currentTimeMillis()) {
            hero.setMode(settings.GENERAL.END_GATE_CONFIG);
            return;
        }
        switch (state) {
            case KAMIKAZE:
                hero.setMode(settings.KAMIKAZE.CONFIG);
                break;
            case REPAIRING:
                hero.setMode(settings.GENERAL.REPAIR_CONFIG);
                break;
            case TRAVELING:
            case BASE:
            case JUMPING:
            case COLLECTING:
                hero.setMode(settings.GENERAL.ROAM_CONFIG);
                break;
            default:
                setAttackMode();
                break;
        }
    }

    private void refreshIfStuck() {
        // The timer starts when the module is built and is pushed forward while npcs are seen or
        // outside a gate. It only runs out in a gate left with no npcs.
        if (!npcs.isEmpty() || !hero.map.gg) lastRefreshCheck = System.currentTimeMillis();

        // REFRESH_AFTER is in minutes, and 0 disables it. For example, 3 refreshes after 180000 ms
        // in a gate with no npcs, and the timer then restarts.
        if (settings.GENERAL.REFRESH_AFTER != 0 &&
                lastRefreshCheck + (settings.GENERAL.REFRESH_AFTER * 60 * 1_000) <= System.currentTimeMillis()) {
            System.out.println("Kekka Reloaded - Refreshed due to gate bug");
            main.lastRefresh = 0;
            Main.API.handleRefresh();
            lastRefreshCheck = System.currentTimeMillis();
        }
    }

    private void checkNpcBug() {
        // A REFRESH_NPC_BUG of 0 turns off bug detection entirely.
        if (!attacker.hasTarget() || settings.GENERAL.REFRESH_NPC_BUG == 0) return;

        // The 4 s grace period restarts when the target changes or is farther than 900, so a new
        // or distant target is not judged at once.
        if (lastTarget != attacker.target || attacker.target.locationInfo.distance(hero) > 900) {
            targetSince = System.currentTimeMillis();
        }
        lastTarget = attacker.target;
        if (System.currentTimeMillis() - targetSince < 4_000) return;

        Health health = attacker.target.health;
        // hp and maxHp both 0 on a still target counts as bugged once it lasts REFRESH_NPC_BUG
        // seconds past the first sighting. Any other reading clears the bugged mark and the sighting.
        if (health.hp == 0 && health.maxHp == 0 && !attacker.target.locationInfo.isMoving()) {
            Long time = (Long) attacker.target.getMetadata(HP_CHECK_TIME_KEY);
            if (time == null) {
                attacker.target.setMetadata(HP_CHECK_TIME_KEY, System.currentTimeMillis());
            } else if (System.currentTimeMillis() > (time + (settings.GENERAL.REFRESH_NPC_BUG * 1_000L))) {
                attacker.target.setMetadata(HP_BUGGED_TIME_KEY, System.currentTimeMillis());
                attacker.target.setMetadata(HP_CHECK_TIME_KEY, null);
                npcBugJump = true;
            }
        } else {
            attacker.target.setMetadata(HP_BUGGED_TIME_KEY, null);
            attacker.target.setMetadata(HP_CHECK_TIME_KEY, null);
        }
    }

    private void setAttackMode() {
        // Without a formation on the npc, the whole ATTACK_CONFIG is used. Otherwise its config is
        // combined with the npc's attack formation.
        if (attacker.target == null || attacker.target.npcInfo.attackFormation == null) {
            hero.setMode(settings.GENERAL.ATTACK_CONFIG);
        } else {
            hero.setMode(settings.GENERAL.ATTACK_CONFIG.CONFIG, attacker.target.npcInfo.attackFormation);
        }
    }

    private void setEscapeMode() {
        double mod = settings.GENERAL.ESCAPING_RADIUS_MODIFIER;

        // Flies straight at the target when the target is under 25% hp and the others are safe or
        // corner flying is disabled, or when barriers or an ish are present. Otherwise it circles
        // the target at the engage radius.
        if (((allNpcsSafe || settings.GENERAL.DONT_LET_FLY_CORNER) && attacker.target.health.hpPercent() < 0.25) ||
                !main.mapManager.entities.barriers.isEmpty() ||
                npcTracker.isIshPresent()) {
            // The radius is scaled by ESCAPING_RADIUS_MODIFIER only below 25% hp with a positive
            // modifier. For example, a radius of 600 with modifier 0.5 becomes 300.
            roamer.moveToShip(attacker.target, getEngageRadius() * ((attacker.target.health.hpPercent() < 0.25 && mod > 0) ? mod : 1));
        } else
            roamer.circleAround(attacker.target, getEngageRadius());
    }

    private double getEngageRadius() {
        // While repairing, the ship keeps a fixed 1500 from the target instead of the npc's
        // configured radius.
        if (state == GalaxyState.REPAIRING) return 1500;
        return attacker.target.npcInfo.radius;
    }

    @Override
    public void setConfig(GalaxyConfig config) {
        setSettings(config);
    }

    public enum GalaxyState {
        ATTACKING,
        ATTACKING_IN_CORNER,
        BASE,
        COLLECTING,
        JUMPING,
        KAMIKAZE,
        REPAIRING,
        TRAVELING,
        WAITING;

        @Override
        public String toString() {
            // For example, ATTACKING_IN_CORNER becomes "attacking in corner", as shown by
            // status().
            return name().replace('_', ' ').toLowerCase();
        }
    }
}
