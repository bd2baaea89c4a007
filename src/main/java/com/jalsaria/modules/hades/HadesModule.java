/*
 * Each tick, drives the ship through the Hades gate. tick works out a State from the current map,
 * the portal count and the visible npcs, handleState acts on that state, and the special item
 * manager runs last. Outside the gate map the ship travels there, and from faction zone 1 it only
 * does so once a portal to the gate exists. With one portal it waits in a lobby area, with several
 * it jumps, and inside it repairs, kamikazes, or fights npcs and the boss. Ship configs are set
 * through applyAction, where the end-gate config wins while the emperor is low. setSettings must
 * run before tick or status, because it creates the special item manager that both of them use.
 */
package com.jalsaria.modules.hades;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.ConfigEntity;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.manager.PetManager;
import com.github.manolo8.darkbot.core.manager.StarManager;
import com.github.manolo8.darkbot.core.objects.group.Group;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.gui.utils.Strings;
import com.github.manolo8.darkbot.modules.utils.MapTraveler;
import com.jalsaria.KekkaModule;
import com.jalsaria.GameSetup;
import com.jalsaria.GameUtils;
import com.jalsaria.HadesGateScorer;
import com.jalsaria.NpcTracker;
import com.jalsaria.PortalTraveler;
import com.jalsaria.SpecialItemManager;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Predicate;

@Feature(name = "Hades Module", description = "Does hades gate")
public class HadesModule extends KekkaModule<HadesConfig> implements Configurable<HadesConfig> {
    /**
     * The map id compared against hero.map.id and against each portal's target id.
     */
    public static final int hadesMapId = 203;

    /**
     * Waiting spots with their roam radii: this one uses 300 when the group does not need to wait
     * for members, and the next uses 150 while it does.
     */
    private static final Location waitingAreaLocation = new Location(5300, 3370);
    private static final Location waitingMembersLocation = new Location(5300, 3900);

    /**
     * Starts at BASE. determineState reads the previous value before tick overwrites it.
     */
    private State state = State.BASE;
    private SpecialItemManager hadesLogic;
    /**
     * Time when roamNear may next pick a new random point.
     */
    private long nextRoamTime;
    /**
     * Last time an emperor was seen low; applyAction keeps the end-gate config for 13 s after it.
     */
    private long lastEmperorLowTime;
    /**
     * Set on each tick that finds no target. For 3.5 s after that, non-boss fights stay in
     * WAITING_FOR_NPC.
     */
    private long lastNpcSeenTime;
    private boolean emperorLow;
    private MapTraveler mapTraveler;

    /**
     * super.install comes first so that main is available. Then the roamer and the portal traveler
     * are built, and the config is marked changed.
     */
    @Override
    public void install(Main main) {
        super.install(main);
        roamer = new HadesGateScorer(main);
        this.mapTraveler = new PortalTraveler(main);
        GameSetup.initialize();
        ConfigEntity.changed();
    }

    @Override
    public void uninstall() {
        super.uninstall();
        // mapTraveler is nulled, so a tick after uninstall would fail in TRAVELLING or BASE.
        this.mapTraveler.uninstall();
        this.mapTraveler = null;
    }

    @Override
    public String instructions() {
        return "Hades Module - Recommended Settings\n\n" +
                "-Config: full shield on ship and full lasers on drones for offensive config\n" +
                "full speed on ship and full shield on drones for run config\n\n" +
                "-Bot settings: General -> Safety -> Make 'wait before revive' and 'wait after\n" +
                "revive' to the lowest time so you will instantly respawn if you die in hades\n" +
                "--NPC killer -> enable SAB\n" +
                "--Group -> Accept invites so if you lose your group they can invite you back\n\n" +

                "-Kamikaze: NPC killer -> set the 'Kami Wait-center'(WK) extra flag on the npcs you want to kami\n\n" +

                "==Bot Voyage!==";
    }

    @Override
    public String status() {
        String s = state.toString();
        if (state == State.KAMIKAZE)
            s += main.guiManager.pet.hasCooldown(PetManager.PetBuff.KAMIKAZE_CD) ? " | Waiting" : " | Active";
        // hadesLogic exists only after setSettings, so status() before that throws.
        if (!hadesLogic.status.isEmpty())
            s += " | " + hadesLogic.status;
        // The routine's own status is added only while it is waiting.
        if (!routine.isNotWaiting())
            s += " | " + routine.status();

        return MessageFormat.format("Hades {0} | {1}", version, s);
    }

    @Override
    public void setSettings(HadesConfig config) {
        // Each call builds a fresh SpecialItemManager around the new config and replaces the
        // earlier one.
        super.setSettings(config);
        hadesLogic = new SpecialItemManager(main, config);
    }

    @Override
    public void tick() {
        super.tick();
        State previous = this.state;
        // determineState still sees the old state here, which it needs to keep the low-HP
        // follow-up after a kamikaze.
        this.state = determineState();
        // Leaving KAMIKAZE drops the pet's kamikaze gear, as MovementController.setState does for Galaxy.
        if (previous == State.KAMIKAZE && state != State.KAMIKAZE) main.guiManager.pet.setOverride((Integer) null);

        // Acting comes after state selection, because handleState uses attacker.target, which
        // determineState sets.
        handleState();

        hadesLogic.tick();
    }

    /**
     * Turns the bot's pet config on whenever kamikaze is enabled. It enables the pet in the
     * in-gate fighting, jumping and npc-waiting states, and disables it in the travel and lobby
     * branches.
     */
    private void handleState() {
        if (this.settings.isKamikazeEnabled() && !main.config.PET.ENABLED) {
            main.config.PET.ENABLED = true;
        }
        if (state != State.TRAVELLING && state != State.BASE && state != State.WAITING_MEMBERS &&
                state != State.WAITING_AREA && state != State.KAMIKAZE) {
            main.guiManager.pet.setEnabled(true);
        }

        // This runs even while the routine is busy; the return just below then skips the rest of
        // the tick.
        safety.pressKeyWhileAiming(attacker.target);
        if (!routine.isNotWaiting()) return;
        switch (state) {
            case TRAVELLING, BASE -> {
                main.guiManager.pet.setEnabled(false);
                // In base, only travel once a portal leading to the hades map is present
                if (state != State.BASE || portals.stream().filter(portal -> portal.target != null)
                        .anyMatch(portal -> portal.target.id == hadesMapId)) {
                    mapTraveler.setTarget(StarManager.getInstance().byId(hadesMapId));
                    mapTraveler.tick();
                }
            }
            // Roams at random near the lobby spot, with a radius of 300 in WAITING_AREA and 150 in
            // WAITING_MEMBERS.
            case WAITING_MEMBERS, WAITING_AREA -> {
                hero.roamMode();
                main.guiManager.pet.setEnabled(false);
                roamNear(state == State.WAITING_AREA ? waitingAreaLocation : waitingMembersLocation,
                        state == State.WAITING_AREA ? 300 : 150);
            }

            // Moves back toward the map centre only when more than 300 away, so the ship does not
            // jitter around the centre.
            case WAITING_FOR_NPC -> {
                applyAction(Action.ROAM);
                Location mapCenter = GameUtils.getMapCenter();
                if (hero.locationInfo.distance(mapCenter) > 300) drive.move(mapCenter);
            }

            case JUMPING -> {
                hero.roamMode();
                roamer.goToPortal(false);
            }

            // Switches to the run or repair mode and stays within 2000 of the current target.
            case REPAIRING -> {
                applyAction(Action.REPAIR);
                roamer.moveToShip(attacker.target, 2000);
            }
            case KAMIKAZE -> {
                applyAction(Action.KAMIKAZE);
                movement.kamikaze(attacker);
                attacker.doKillTargetTick();
            }

            // A collectable box takes the tick before any attack or movement.
            case BOSS,KILLING, KILLING_LOW_HP_NPCS -> {
                if (routine.shouldCollectBox()) {
                    routine.tryCollectNearestBox();
                    return;
                }
                Npc target = attacker.target;
                applyAction(Action.ATTACK, target);
                // Orbits at the npc's own radius unless NpcTracker has it timed, otherwise at 600.
                roamer.moveToShip(target, !NpcTracker.isShipInTimer(target) ? target.npcInfo.radius : 600);
                attacker.doKillTargetTick();
            }
        }
    }

    private void applyAction(Action action) {
        applyAction(action, null);
    }

    /**
     * Every config change funnels through here, so the end-gate config overrides all actions. For
     * example, if an emperor was last seen low at t=0, it stays forced until t=13000 ms.
     */
    private void applyAction(Action action, Npc target) {
        // End gate config overrides everything while the emperor is low and for 13s after
        if (emperorLow || System.currentTimeMillis() - lastEmperorLowTime < 13000) {
            hero.setMode(settings.ENG_GATE_CONFIG);
            return;
        }

        switch (action) {
            case ATTACK -> hero.attackMode(target);
            case ROAM -> hero.roamMode();
            case KAMIKAZE -> hero.setMode(settings.KAMIKAZE.CONFIG);
            // Delegates to safety, which picks between the run and repair configs.
            case REPAIR -> safety.trySwitchMode(config.GENERAL.RUN, config.GENERAL.SAFETY.REPAIR);
        }
    }

    /**
     * Checks run in order: map, portal count, then targeting. Only the last stage updates
     * emperorLow and picks attacker.target.
     */
    private State determineState() {
        if (hero.map.id != hadesMapId) {
            // Away from the gate map, the module travels unless it is in the faction's first zone;
            // there it waits in BASE for a portal.
            if (!hero.map.name.equals(GameUtils.getFactionZone1Id())) return State.TRAVELLING;
            return State.BASE;
        }

        // One portal means the lobby. For example, with 3 members plus the hero (4) in a group of
        // max 8, it waits when some player carrying the invite tag is missing from the group.
        if (portals.size() == 1) {
            Group group = main.guiManager.group.group;
            boolean hasMembersToWait = settings.WAIT_PLAYERS && group.isLeader &&
                    group.members.size() + 1 < group.maxSize &&
                    main.config.PLAYER_INFOS.values().stream().filter(main.config.GROUP.INVITE_TAG::has)
                            .anyMatch(playerInfo -> group.getMember(playerInfo.userId) == null);

            return hasMembersToWait ? State.WAITING_MEMBERS : State.WAITING_AREA;
        }

        if (portals.size() > 1) return State.JUMPING;

        // Emperors are found by username, and emperorLow is true when any of them is at or below
        // SWITCH_END_CONFIG.
        this.emperorLow = npcs.stream().filter(npc -> npc.playerInfo.username.contains("Emperor Kristallon"))
                .anyMatch(npc -> npc.health.hpPercent() <= settings.SWITCH_END_CONFIG);

        if (emperorLow) lastEmperorLowTime = System.currentTimeMillis();

        // After a kamikaze, finish off the npcs left below 25% hp first
        Predicate<Npc> filter = (state == State.KAMIKAZE || state == State.KILLING_LOW_HP_NPCS)
                && npcs.stream().anyMatch(n -> n.health.hpPercent() < 0.25) ? npc -> npc.health.hpPercent() < 0.25 : null;
        // Priority order: repairing beats everything, then the low-HP follow-up, then kamikaze,
        // then waiting, killing or the boss.
        if (selectTarget(filter)) {
            if (safety.isRepairing(0)) return State.REPAIRING;
            if (filter != null) return State.KILLING_LOW_HP_NPCS;
            if (settings.KAMIKAZE.ENABLED && movement.canKamikaze()) return State.KAMIKAZE;
            // With no emperor visible and the last empty tick at t=10000, a target at t=12000
            // still waits (2000 < 3500). At t=13600 the state becomes KILLING.
            if (npcs.stream().noneMatch(npc -> npc.playerInfo.username.contains("Emperor")))
                if (System.currentTimeMillis() - lastNpcSeenTime < 3500) return State.WAITING_FOR_NPC;
                else return State.KILLING;
            else return State.BOSS;
        } else {
            lastNpcSeenTime = System.currentTimeMillis();
            return State.WAITING_FOR_NPC;
        }
    }

    /**
     * Lowest npc priority wins, then distance, with 100 added to every npc except the current
     * target so the target does not flip. For example, at the same priority, a current target 450
     * away scores 450 and beats another npc 400 away, which scores 500. The tracker fallback is
     * computed even when the filtered stream finds a target.
     */
    private boolean selectTarget(Predicate<Npc> filter) {
        if (filter == null) filter = (npc) -> true;
        attacker.target = npcs.stream()
                .filter(filter)
                .min(Comparator.comparingInt((Npc npc) -> npc.npcInfo.priority)
                        .thenComparing(npc -> npc.locationInfo.distance(hero) + (attacker.target == npc ? 0 : 100)))
                .orElse(findNearestNpc());

        return attacker.target != null;
    }

    /**
     * A fallback over the tracker's npc list that ignores both priority and filter, but uses the
     * same 100 penalty for switching target.
     */
    private Npc findNearestNpc() {
        return npcTracker.npcs
                .stream()
                .min(Comparator.comparingDouble(npc -> npc.locationInfo.distance(hero) + (attacker.target == npc ? 0 : 100)))
                .orElse(null);
    }

    /**
     * A new random point within range of loc is chosen when the current destination has drifted
     * more than range away or the timer has run out. The next timer lands 0 to 10 s ahead.
     */
    private void roamNear(Location loc, double range) {
        if (drive.movingTo().distance(loc) > range || System.currentTimeMillis() > nextRoamTime) {

            drive.move(Location.of(loc, Math.random() * Math.PI * 2, Math.random() * range));
            nextRoamTime = System.currentTimeMillis() + (long) (Math.random() * (10 * 1000));
        }
    }

    @Override
    public void setConfig(HadesConfig config) {
        // The Configurable hook simply reuses setSettings, so it also rebuilds the special item
        // manager.
        setSettings(config);
    }

    /**
     * The ship modes that applyAction can set.
     */
    enum Action {
        ATTACK,
        ROAM,
        KAMIKAZE,
        REPAIR
    }

    enum State {
        BASE,
        TRAVELLING,
        JUMPING,
        KAMIKAZE,
        KILLING,
        BOSS,
        REPAIRING,
        WAITING_MEMBERS,
        WAITING_AREA,
        WAITING_FOR_NPC,
        KILLING_LOW_HP_NPCS;

        /**
         * Shown in status(): the name is lower-cased with underscores turned into spaces, then
         * passed to Strings.capitalize.
         */
        @Override
        public String toString() {
            return Strings.capitalize(this.name().toLowerCase(Locale.ROOT).replace('_', ' '));
        }
    }
}
