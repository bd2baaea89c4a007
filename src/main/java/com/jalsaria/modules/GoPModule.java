/*
 * Runs the GoP event gate on each tick while the routine is not waiting. On neither a gate map nor
 * map id 469, it hands control to a MapModule headed for the first GoP map. Inside, it takes the
 * first branch that applies: collect or jump when a portal shows, hold by a healing generator
 * while Plutus stands still, retreat while repairing, else attack the chosen target. beaconActive,
 * set by the generator branch, limits selectTarget to nearby npcs. onDraw marks the routine's
 * boxes, and GoPConfig supplies the options and the HadesSettings values.
 */
package com.jalsaria.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.Editor;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.core.entities.Box;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.gui.tree.components.JShipConfigField;
import com.github.manolo8.darkbot.modules.MapModule;
import com.github.manolo8.darkbot.modules.utils.PortalJumper;
import com.jalsaria.HadesSettings;
import com.jalsaria.KekkaModule;
import com.jalsaria.NpcTracker;

import eu.darkbot.api.config.types.DisplayFlag;
import eu.darkbot.api.extensions.Draw;
import eu.darkbot.api.extensions.Drawable;
import eu.darkbot.api.extensions.MapGraphics;
import eu.darkbot.api.game.entities.StaticEntity;
import eu.darkbot.api.game.other.Locatable;

import java.awt.Color;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

@Feature(name = "GoP Module", description = "Completes the GoP event gate")
@Draw(value = Draw.Stage.DYNAMIC_ENTITIES)
public class GoPModule extends KekkaModule<GoPModule.GoPConfig> implements Configurable<GoPModule.GoPConfig>, Drawable {
    /**
     * Both the jumper and the static entity collection are created in install, so install must run
     * before tick.
     */
    private PortalJumper jumper;
    private boolean beaconActive = false;
    private Collection<? extends StaticEntity> staticEntities;
    private static final Color drawColor = new Color(0xAF29B9);

    @Override
    public void install(Main main) {
        super.install(main);
        jumper = new PortalJumper(main.hero);
        staticEntities = main.mapManager.entities.getStaticEntities();
    }

    @Override
    public String instructions() {
        return "GoP Module - Beta version\n\n" +
                "-Set at least -1 priority for Warhead rocket\n" +
                "-Set +1 priority for [Seeker Rocket] to ignore them at turret wave\n" +
                "-If you plan to use smart formations:\n" +
                "--Set drill formation on attack config\n" +
                "--Set moth formation on moth formation key\n\n" +
                "==Die well==";
    }

    @Override
    public void tick() {
        super.tick();
        if (!routine.isNotWaiting()) return;
        routine.tick();
        // The pet is switched on again on every active tick.
        main.guiManager.pet.setEnabled(true);

        if (!(hero.map.gg || hero.map.getId() == 469)) {
            hero.runMode();
            ((MapModule) main.setModule(new MapModule()))
                    .setTarget(main.starManager.byName(settings.EASY ? "GoP Easy 1" : "GoP Normal 1"));
        } else {
            if (!portals.isEmpty()) {
                hero.runMode();
                // Boxes are collected within COLLECT_RADIUS_AFTER, so 0 turns this off. Otherwise
                // it jumps the portal with the highest type id.
                if (routine.shouldCollectBox(settings.COLLECT_RADIUS_AFTER))
                    routine.tryCollectNearestBox();
                else portals.stream().max(Comparator.comparingInt(Portal::getTypeId)).ifPresent(jumper::travelAndJump);

            } else if (beaconActive = driveToHealingGenerator()) {
                hero.setMode(settings.BEACON_CONFIG);
                // With beaconActive true, only npcs within 1000 can be chosen, and they are
                // attacked only when ATTACK_WHILE_REPAIR is set.
                if (selectTarget() && settings.ATTACK_WHILE_REPAIR)
                    attacker.doKillTargetTick();
            } else if (safety.isRepairing(0)) {
                safety.trySwitchMode(config.GENERAL.RUN, config.GENERAL.SAFETY.REPAIR);

                // A 120 penalty favors keeping the current target, and the ship stays 1500 away
                // from it while repairing.
                attacker.target = findClosestNpc(120);
                if (attacker.target != null) {
                    roamer.moveToShip(attacker.target, 1500);
                }

                // Even without ATTACK_WHILE_REPAIR, a target whose name contains "Warhead" is
                // still shot.
                if (settings.ATTACK_WHILE_REPAIR ||
                        (attacker.hasTarget() && attacker.target.playerInfo.username.contains("Warhead"))) {
                    attacker.doKillTargetTick();
                }
            } else if (selectTarget()) {
                safety.markForKill(attacker.target, 590);
                // An npc not away from home is approached directly. Otherwise boxes come first,
                // and then the ship circles.
                if (!NpcTracker.isShipAwayFromHome(attacker.target)) {
                    roamer.approachNpc(attacker.target);
                } else if (routine.shouldCollectBox()) {
                    routine.tryCollectNearestBox();
                } else {
                    Npc roamerTarget = null;
                    // On maps whose name contains "Final", the ship always circles the attack
                    // target itself.
                    if (settings.MOVE_AROUND_CLOSEST_NPC && !hero.map.getName().contains("Final")) {
                        roamerTarget = findClosestNpc(0);
                    }
                    roamer.circleNpc(roamerTarget != null ? roamerTarget : attacker.target);
                }
                applyAttackMode(attacker.target);
                attacker.doKillTargetTick();
            }
        }
    }

    private Npc findClosestNpc(int switchPenalty) {
        // A 0 penalty, as used for circling, gives the plain closest npc.
        return npcTracker.npcs.stream()
                .min(Comparator.comparingDouble(n -> n.locationInfo.distance(hero) + (attacker.target != n ? switchPenalty : 0)))
                .orElse(null);
    }

    private boolean selectTarget() {
        // Orders by priority, then distance; at turret waves seekers are skipped and Plutus comes last
        boolean hasTurret = npcs.stream().anyMatch(n -> n.playerInfo.username.contains("Turret"));

        // Switching costs 150, or 250 unless MOVE_AROUND_CLOSEST_NPC is set. For example, with the
        // target at 800 and another npc of equal priority at 600 and a 250 penalty, the other
        // scores 850, so the target is kept. Seekers with priority 0 or less are still allowed at
        // turret waves.
        attacker.target = npcs.stream()
                .filter(n -> !hasTurret || !n.playerInfo.username.contains("Seeker") || n.npcInfo.priority <= 0)
                .filter(n -> !beaconActive || n.locationInfo.distance(hero) < 1_000)
                .min(Comparator.<Npc>comparingInt(n -> n.npcInfo.priority)
                        .thenComparing(n -> n.locationInfo.distance(hero) + (n == attacker.target ? 0 :
                                settings.MOVE_AROUND_CLOSEST_NPC ? 150 : 250) +
                                (hasTurret && n.playerInfo.username.contains("Plutus") ? 1_000 : 0)))
                .orElse(null);

        return attacker.target != null;
    }

    private boolean driveToHealingGenerator() {
        // While Plutus stands still, stays next to the closest healing generator
        Npc plutus = npcs.stream()
                .filter(n -> n.playerInfo.username.contains("Plutus"))
                .findFirst()
                .orElse(null);
        // Without any Plutus, it still looks for a generator.
        if (plutus != null && plutus.locationInfo.isMoving()) return false;
        Optional<? extends StaticEntity> healGenerator = staticEntities.stream()
                .filter(it -> it instanceof StaticEntity.PlutusGenerator &&
                        ((StaticEntity.PlutusGenerator) it).isHealType())
                .min(Comparator.comparingDouble(it -> it.distanceTo(main.hero)));

        // Drives to a point 250 from the generator, along the generator-to-hero angle offset by
        // 0.25.
        healGenerator.ifPresent(it ->
                main.hero.drive.move(Locatable.of(it,
                        it.angleTo(hero.locationInfo.now) - 0.25, 250))
        );
        return healGenerator.isPresent();
    }

    private void applyAttackMode(Npc target) {
        // Beyond 2500 the roam config is used instead of attacking formations.
        if (hero.locationInfo.distance(target) > 2_500) {
            hero.roamMode();
            return;
        }
        // The moth formation is chosen when max shield plus 45% of max hp reaches max hp, that is
        // when shield is at least 55% of hp. For example, 100000 hp with 60000 shield gives
        // 105000, so moth is used. With a max hp of 0 the mode is left unchanged.
        double shield = target.health.maxHp * 0.45;
        if (target.health.maxHp == 0) return;

        boolean moth = settings.MOTH_KEY != null && settings.USE_SMART_FORMATION
                && target.health.maxShield + shield >= target.health.maxHp;

        if (moth) {
            hero.setMode(settings.ATTACK_CONFIG.CONFIG, settings.MOTH_KEY);
        } else {
            hero.setMode(settings.ATTACK_CONFIG);
        }
    }

    @Override
    public void onDraw(MapGraphics g) {
        g.setColor(drawColor);
        for (Box box : routine.boxes) {
            // Each box gets a filled oval of size 6, with its type name shown when the
            // resource-name flag is on.
            g.drawOvalCentered(box, 6, true);
            if (g.hasDisplayFlag(DisplayFlag.RESOURCE_NAMES))
                g.drawString(box, box.getTypeName(), -6, MapGraphics.StringAlign.MID);
        }
    }

    @Override
    public void setConfig(GoPConfig config) {
        super.setSettings(config);
    }

    public static class GoPConfig implements HadesSettings {
        @Option(value = "Do GoP easy", description = "Enable for the bot to do GoP easy instead of normal")
        public boolean EASY = false;

        @Option(value = "Attack while repair or beacon up")
        public boolean ATTACK_WHILE_REPAIR = false;

        @Option(value = "Move around closest npc", description = "Will move around closest npc instead of selected target")
        public boolean MOVE_AROUND_CLOSEST_NPC = false;

        @Option(value = "Beacon/Repair config", description = "Uses this config at wave with beacons")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig BEACON_CONFIG = new Config.ShipConfig();

        @Option(value = "Attack config")
        @Editor(JShipConfigField.class)
        public Config.ShipConfig ATTACK_CONFIG = new Config.ShipConfig();

        @Option(value = "Use smart formation")
        public boolean USE_SMART_FORMATION = false;

        @Option(value = "Moth formation key")
        public Character MOTH_KEY = null;

        /**
         * Returned by getCollectRadius as the box radius used during fights.
         */
        @Option(value = "Radius of collecting boxes while killing", description = "Set '0' to disable")
        @Num(max = 2_000, step = 50)
        public int COLLECTING_RADIUS = 150;

        /**
         * Read by tick once a portal appears, and 0 skips collecting.
         */
        @Option(value = "Radius of collecting after wave", description = "Set '0' to disable")
        @Num(max = 20_000, step = 500)
        public int COLLECT_RADIUS_AFTER = 1_500;

        /**
         * Returned as the hull range, from 40% to 90% by default.
         */
        @Option(value = "Repair between")
        public Config.PercentRange REPAIR = new Config.PercentRange(0.4, 0.9);

        @Override
        public Config.PercentRange getHullRange() {
            return REPAIR;
        }

        @Override
        public int getCollectRadius() {
            return COLLECTING_RADIUS;
        }
    }
}
