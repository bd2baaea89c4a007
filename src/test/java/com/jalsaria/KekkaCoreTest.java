/*
 * Tests the shared Kekka core on a GalaxyModule built by the Runner host: the licence gate,
 * RoutineController box picking, MovementController kamikaze, SafetyController repair and the
 * scorers' safe spot. host fills a fixed map list and hero template. galaxy grants the licence,
 * builds the host, takes the GalaxyModule feature and makes it the running module, handing the
 * Runner back through a one-element array. Tests drain Requests before a step so that only that
 * step's game actions are compared. set writes private fields by reflection to move timers without
 * waiting.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.suppliers.PetGearSupplier;
import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.entities.Box;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.license.LicenseCheck;
import com.jalsaria.modules.GalaxyModule;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The shared core of the Kekka modules, on the Galaxy Module as the host builds it. */
public class KekkaCoreTest {

    /** A 21000x13100 host: maps 1-1, 1-2, gates Alpha (51) and Zeta (71, 72); the hero (in Alpha at 10000,6000 if "") and the rest. */
    public static Runner host(String hero, String rest) throws Exception {
        // The hero's factionId, hp 80 of 100 and shield 80 of 100 are fixed. The first %s takes
        // the hero's fields, or map 51 at 10000,6000 when hero is empty; the second takes the
        // rest, such as npcs, boxes and configs.
        return new Runner("""
                {"tickMs": 0, "width": 21000, "height": 13100, "maps": [{"id": 1, "name": "1-1"}, {"id": 2, "name": "1-2"},
                 {"id": 51, "name": "GG Alpha", "gg": true}, {"id": 71, "name": "GG Zeta 1", "gg": true}, {"id": 72, "name": "GG Zeta 2", "gg": true}],
                 "hero": {"factionId": 1, "hp": 80, "maxHp": 100, "shield": 80, "maxShield": 100, %s}, %s}"""
                .formatted(hero.isEmpty() ? "\"map\": 51, \"x\": 10000, \"y\": 6000" : hero, rest));
    }

    /** Signs in as a test may, then builds the host; the built Galaxy Module. */
    public static GalaxyModule galaxy(Runner[] r, String hero, String rest) throws Exception {
        // Granted before the host is built, since a module built without the licence keeps a null
        // roamer, as the licence test shows.
        AuthAPI.getInstance().setDonor(true, "id");
        r[0] = host(hero, rest);
        GalaxyModule m = r[0].feature("GalaxyModule");
        r[0].main().setModule(m);
        return m;
    }

    /**
     * AuthAPI is a shared instance, so it is reset here for the next test.
     */
    @AfterEach
    void signOut() {
        AuthAPI.getInstance().setDonor(false, null);
    }

    @Test
    void licenceNeedsDonorAndAuthIdThatOnlyATestSets() throws Exception {
        // Each refused pair lacks one requirement: donor off with an id, or donor on with a null
        // id.
        for (Object[] refused : new Object[][]{{false, "id"}, {true, null}}) {
            AuthAPI.getInstance().setDonor((boolean) refused[0], (String) refused[1]);
            Runner r = host("", "\"npcs\": []");
            GalaxyModule m = r.feature("GalaxyModule");
            // The feature exists, but its roamer stays null because install did not run.
            assertNull(m.roamer, "installed without the licence");
            var def = r.main().featureRegistry.getFeatureDefinition(m);
            // verify adds the error issue on a failed check and removes it on the next passing
            // one, leaving the list empty.
            LicenseCheck.verify(def);
            assertFalse(LicenseCheck.isDonor());
            assertEquals("Kekka donor only", def.getIssues().getIssues().get(0).title);

            AuthAPI.getInstance().setDonor(true, "id");
            LicenseCheck.verify(def);
            assertTrue(LicenseCheck.isDonor());
            assertTrue(def.getIssues().getIssues().isEmpty());
        }
        // The licence from the last loop pass is still on, so one tick installs the module, and
        // none of its status lines starts with "!".
        Runner r = host("", "\"npcs\": []");
        GalaxyModule m = r.feature("GalaxyModule");
        r.main().setModule(m);
        r.tick(1);
        assertNotNull(m.roamer);
        assertTrue(r.lines(m).stream().noneMatch(l -> l.startsWith("!")));
    }

    @Test
    void routineTakesBoxesInRadiusByPriorityLeavesOddOnesToThePetAndWaits() throws Exception {
        Runner[] r = new Runner[1];
        // radius 300: A(0, 150) B(0, 180) C(2, 100) in; D(-3, 50) odd; E(0, 310) out
        GalaxyModule m = galaxy(r, "", """
                "boxes": [{"id": 2, "x": 9820, "y": 6000, "type": "Q"}, {"id": 1, "x": 10150, "y": 6000, "type": "Q"},
                  {"id": 3, "x": 10000, "y": 6100, "type": "W"}, {"id": 4, "x": 9950, "y": 6000, "type": "P"},
                  {"id": 5, "x": 10000, "y": 5690, "type": "Q"}],
                "host": {"config": {"COLLECT": {"BOX_INFOS": {"Q": {"collect": true}, "W": {"collect": true, "priority": 2, "waitTime": 60000},
                  "P": {"collect": true, "priority": -3}}}}},
                "configs": {"GalaxyModule": {"GENERAL": {"COLLECTING_RADIUS": 300}}}""");
        // Hero at 10000,6000: box 1 lies 150 away, box 2 180, box 3 100, box 4 50 and box 5 310.
        RoutineController routine = m.routine;
        assertTrue(routine.shouldCollectBox());
        // Priority 0 comes first, nearest first within it, and W (priority 2) comes last though it
        // is nearest. Box 4's odd -3 goes to the pet, and box 5 is past 300.
        assertEquals(List.of(1, 2, 3), routine.boxes.stream().map(b -> b.id).toList());
        // With PET_BOX_COLLECTING_ONLY off, box 4 joins the list, and its -3 priority puts it
        // first.
        m.settings.PET.PET_BOX_COLLECTING_ONLY = false;
        assertTrue(routine.shouldCollectBox());
        assertEquals(4, routine.current.id);
        m.settings.PET.PET_BOX_COLLECTING_ONLY = true;

        // All three boxes lie within 200, so each tryCollectNearestBox clicks at once instead of
        // moving, and the click mark makes the next update move on.
        for (int id : new int[]{1, 2, 3}) {
            assertTrue(routine.shouldCollectBox());
            Box box = routine.current;
            assertEquals(id, box.id);
            Requests.drain();
            routine.tryCollectNearestBox();
            assertEquals(List.of("select Box " + box.type + " #" + id), Requests.drain());
        }
        // W waits 60 s after its click: the routine keeps it and says so
        assertFalse(routine.isNotWaiting());
        // update returns early during the wait, so current stays box 3 and shouldCollectBox stays
        // true.
        assertTrue(routine.shouldCollectBox());
        assertEquals(3, routine.current.id);
        assertTrue(routine.status().startsWith("Collecting W"));
    }

    @Test
    void kamikazeNeedsFlaggedNpcsAndHealthThenKeepsItsCooldown() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "", """
                "npcs": [{"id": 1, "name": "K", "x": 10500, "y": 6000}, {"id": 2, "name": "K", "x": 10600, "y": 6100},
                  {"id": 3, "name": "K", "x": 10550, "y": 5900}],
                "host": {"config": {"LOOT": {"NPC_INFOS": {"K": {"extra": {"flags": ["USE_KAMIKAZE"]}}}}}},
                "configs": {"GalaxyModule": {"KAMIKAZE": {"ENABLED": true, "MIN_AMOUNT": 3}}}""");
        MovementController movement = m.movement;
        var health = r[0].main().hero.health;
        // scan counts the three USE_KAMIKAZE npcs: a minimum of 3 is met and 4 is not.
        m.npcTracker.scan(null);
        assertTrue(movement.canKamikaze());
        m.settings.KAMIKAZE.MIN_AMOUNT = 4;
        assertFalse(movement.canKamikaze());
        m.settings.KAMIKAZE.MIN_AMOUNT = 3;
        // hp kept between 65% and 90%: below the min it stops until the max is back
        health.shield = 96;
        // Shield stays at 96 so only hp moves the hysteresis. 60 is under 65 and starts
        // recovering, 85 is still under 90 and keeps it, and 95 ends it.
        health.hp = 60;
        assertFalse(movement.canKamikaze());
        health.hp = 85;
        assertFalse(movement.canKamikaze());
        health.hp = 95;
        assertTrue(movement.canKamikaze());

        var pet = r[0].main().guiManager.pet;
        // The three npcs sit 500 to about 610 from the hero and close together, so the first call
        // triggers the ready timer and releases the pet with the kamikaze gear.
        m.attacker.target = m.npcs.get(0);
        movement.kamikaze(m.attacker);
        assertEquals(MovementController.KamikazeState.RELEASED, movement.kamikazeState);
        assertEquals(PetGearSupplier.Gears.KAMIKAZE.getId(), pet.override);
        assertTrue(pet.enabled);
        assertFalse(movement.kamikazeTask.isReady());
        // 11 s after the release, 30 s cooldown: pet in, no new release
        set(movement.kamikazeTask, "lastTriggered", System.currentTimeMillis() - 11_000);
        // 11 s is past the 10 s release window but inside the cooldown, so the state is COOLDOWN
        // and the pet goes in.
        movement.kamikaze(m.attacker);
        assertEquals(MovementController.KamikazeState.COOLDOWN, movement.kamikazeState);
        assertFalse(pet.enabled);
        set(movement.kamikazeTask, "lastTriggered", System.currentTimeMillis() - 31_000);
        // At 31 s the timer is ready again and the npcs still qualify, so the same call triggers
        // it and releases the pet once more.
        movement.kamikaze(m.attacker);
        assertEquals(MovementController.KamikazeState.RELEASED, movement.kamikazeState);

        // Only the move out of KAMIKAZE clears the gear override.
        movement.setState(GalaxyModule.GalaxyState.KAMIKAZE);
        movement.setState(GalaxyModule.GalaxyState.ATTACKING);
        assertNull(pet.override);
    }

    @Test
    void safetyRepairsWithHysteresisAndSwitchesModeWhenReady() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "", "\"npcs\": []");
        SafetyController safety = m.safety;
        var health = r[0].main().hero.health;
        // repair between 60% and 90% hull
        boolean[] low = new boolean[5];
        // 70 reads not low, 60 starts the repair, 85 keeps it under the 90 max, 90 ends it, and a
        // later 85 stays above the 60 min.
        int[] hp = {70, 60, 85, 90, 85};
        for (int i = 0; i < hp.length; i++) {
            health.hp = hp[i];
            low[i] = safety.isHpLow();
        }
        assertArrayEquals(new boolean[]{false, true, true, false, false}, low);

        Config.ShipConfig run = new Config.ShipConfig(), repair = r[0].main().config.GENERAL.SAFETY.REPAIR;
        health.hp = 50;
        health.shield = 50;
        assertTrue(safety.isRepairing(0.3));
        Requests.drain();
        // At 50% shield no mode request is sent; at full shield one goes out and starts the 3 s
        // switch delay checked below.
        safety.trySwitchMode(run, repair);
        assertEquals(List.of(), Requests.drain(), "switched with 50% shield");
        health.shield = 100;
        safety.trySwitchMode(run, repair);
        assertEquals(List.of("mode config=2 formation=9"), Requests.drain());
        health.hp = 95;
        assertTrue(safety.isRepairing(0.3), "left repair inside the 3 s after a mode change");
        set(safety, "switchDelayUntil", 0L);
        // With the delay cleared and hp at 95, repair ends.
        assertFalse(safety.isRepairing(0.3));
    }

    @Test
    void scorerPenaltyTurnsTheSafeSpotToTheOtherSide() throws Exception {
        AuthAPI.getInstance().setDonor(true, "id");
        // hero 600 right of the npc; a ship without polarity just above the +angle side
        Runner r = host("\"map\": 51, \"x\": 10600, \"y\": 6000, \"effects\": [\"POLARITY_POSITIVE\"]", """
                "npcs": [{"id": 2, "name": "N", "x": 10000, "y": 6000}], "ships": [{"id": 3, "x": 10600, "y": 6150}]""");
        var main = r.main();
        Npc npc = main.mapManager.entities.npcs.get(0);
        // Without the penalty, the 600-range spot lands above the npc (y over 6000), toward the
        // ship at 10600,6150.
        new NavigationController(main).moveToShip(npc, 600);
        assertTrue(main.hero.drive.destination.y > 6000);
        // HadesGateScorer's penalty for that ship turns the spot below y 6000 while keeping it
        // within 1 of 600 from the npc.
        new HadesGateScorer(main).moveToShip(npc, 600);
        assertTrue(main.hero.drive.destination.y < 6000);
        assertEquals(600, main.hero.drive.destination.distance(npc), 1);
    }

    /**
     * getDeclaredField looks only at the object's own class, so inherited fields are not found;
     * the tests use it for lastTriggered and switchDelayUntil.
     */
    public static void set(Object o, String field, Object value) throws Exception {
        var f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }
}
