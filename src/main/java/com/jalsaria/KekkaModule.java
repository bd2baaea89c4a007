/*
 * Abstract base for a bot module. install looks up its feature definition, checks that this class
 * has the same signers as the signature and licence classes, and checks that the auth API reports
 * a donor with an id. Only then does it wire in the hero, config, entity lists, NPC tracker,
 * attacker and navigation controller. setSettings builds the routine, movement and safety
 * controllers from the current settings. Settings assigned before install completes are only
 * stored, because main is still null, and install replays them at its end.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.itf.InstructionProvider;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.utils.Drive;
import com.github.manolo8.darkbot.extensions.features.FeatureDefinition;
import com.github.manolo8.darkbot.modules.utils.NpcAttacker;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.license.LicenseCheck;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public abstract class KekkaModule<T extends HadesSettings> implements InstructionProvider, com.github.manolo8.darkbot.core.itf.Module {

    /**
     * Static, so every instance's status shows the version written by the most recent successful
     * install.
     */
    public static String version;

    public Main main;
    public Drive drive;
    public Config config;
    public HeroManager hero;

    /**
     * May be assigned before install; the controllers are not built until main is set.
     */
    public T settings;

    protected FeatureDefinition<KekkaModule<T>> featureDefinition;

    public MovementController movement;
    public SafetyController safety;
    public RoutineController routine;
    public NpcAttacker attacker;
    public NpcTracker npcTracker;
    public NavigationController roamer;

    public List<Npc> npcs;
    public List<Ship> ships;
    public List<Portal> portals;

    @Override
    @SuppressWarnings(value = "unchecked")
    public void install(Main main) {
        // Looked up first, so the background licence check can record its issue on it.
        this.featureDefinition = main.featureRegistry.getFeatureDefinition(this);
        // Any early return here leaves main, hero, npcTracker and every controller null. Later
        // calls such as tick, status or canRefresh assume install got past these checks.
        if (!Arrays.equals(SignatureGuard.class.getSigners(), getClass().getSigners())) return;
        if (!Arrays.equals(LicenseCheck.class.getSigners(), getClass().getSigners())) return;
        AuthAPI license = SignatureGuard.getAuthApi();
        if (!license.requireDonor() || license.getAuthId() == null) return;

        this.main = main;
        this.drive = main.hero.drive;
        this.config = main.config;
        this.hero = main.hero;
        this.npcTracker = new NpcTracker(main);
        this.attacker = new NpcAttacker(main);
        this.roamer = new NavigationController(main);

        this.npcs = main.mapManager.entities.npcs;
        this.ships = main.mapManager.entities.ships;
        this.portals = main.mapManager.entities.portals;

        version = featureDefinition.getPlugin().getDefinition().version.toString();

        // setSettings returned early while main was null, so this call builds the controllers from
        // any settings stored before install.
        if (this.settings != null) this.setSettings(settings);
    }

    /**
     * Synchronized, so concurrent calls, including the replay from install, run one after another.
     */
    public synchronized void setSettings(T settings) {
        this.settings = settings;
        if (main == null) return;

        // The previous routine is uninstalled before one is built from the new settings.
        if (this.routine != null) this.routine.uninstall();
        this.config = main.config;
        this.routine = new RoutineController(main, settings);
        this.movement = new MovementController(main, npcTracker, settings);
        this.safety = new SafetyController(settings, main.config.GENERAL.SAFETY);
    }

    @Override
    public void uninstall() {
        if (this.routine != null) this.routine.uninstall();
    }

    @Override
    public boolean canRefresh() {
        return !hero.map.gg;
    }

    @Override
    public void tick() {
        this.npcTracker.scan(null);
    }

    @Override
    public void tickStopped() {

    }

    @Override
    public String status() {
        // The NPC figure is the size of the live entity list, and the second number is the
        // tracker's timed ship count.
        return MessageFormat.format("Kekka {0} | NPCs: {1} : {2}", version, npcs.size(), npcTracker.getTimedShipCount());
    }

    @Override
    public String stoppedStatus() {
        return MessageFormat.format("Kekka {0}", version);
    }

    @Override
    public String instructions() {
        return null;
    }
}
