/*
 * Drives the galaxy gate module through its states, using scenes built by the shared galaxy
 * helper, which fills r[0] with the runner. The tests cover gate choice from a home map and each
 * in-gate state: attacking, kamikaze, repairing, collecting, jumping, waiting and leaving. They
 * also cover target choice with a switch penalty, jumping out on a bugged NPC or at a set wave,
 * refresh timing, and the config's gate table fed from the spinner. Each test signs out of the
 * donor licence afterwards.
 */
package com.jalsaria.modules;

import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.modules.MapModule;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.GalaxyGate2;
import com.jalsaria.core.config.galaxy.GalaxyConfig;
import eu.darkbot.api.game.galaxy.GalaxyGate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;

import static com.jalsaria.KekkaCoreTest.galaxy;
import static com.jalsaria.KekkaCoreTest.set;
import static org.junit.jupiter.api.Assertions.*;

class GalaxyModuleTest {

    @AfterEach
    void signOut() {
        AuthAPI.getInstance().setDonor(false, null);
    }

    /** One tick without exceptions, in that state if given; the module's requests. */
    static List<String> tick(Runner r, GalaxyModule m, String state) {
        r.tick(1);
        List<String> l = r.lines(m);
        // Any request starting with "!" fails the test, and the state is matched where it follows
        // "| " in the status.
        assertTrue(l.stream().noneMatch(s -> s.startsWith("!")), l::toString);
        if (state != null) assertTrue(m.status().contains("| " + state), m::status);
        // Drops the two-character prefix, so "> move 1,2" comes back as "move 1,2".
        return l.stream().map(s -> s.substring(2)).toList();
    }

    static String dest(Runner r) {
        return r.main().hero.drive.destination.toString();
    }

    @Test
    void jumpsFromHomeIntoAGateWhoseJumpInIsSet() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "\"map\": 1, \"x\": 2000, \"y\": 2000", """
                "portals": [{"id": 21, "x": 2100, "y": 2000, "to": 51}],
                "configs": {"GalaxyModule": {"GALAXY_INFO": {"Alpha": {"jumpIn": true}}}}""");
        assertTrue(tick(r[0], m, "base").contains("jump portal 1-1 -> GG Alpha (#21)"));
    }

    @Test
    void homeGoesForTheBestJumpableGateElseToTheHeadquarters() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "\"map\": 1, \"x\": 2000, \"y\": 2000", """
                "portals": [{"id": 21, "x": 5000, "y": 2000, "to": 51}, {"id": 22, "x": 2000, "y": 5000, "to": 71}],
                "bases": [{"id": 9, "kind": "hq", "x": 12000, "y": 2000}],
                "host": {"galaxySpinner": {"gates": {"ALPHA": {"currentParts": 10, "totalParts": 34},
                  "ZETA": {"currentParts": 30, "totalParts": 34, "livesLeft": 1}}}},
                "configs": {"GalaxyModule": {"GALAXY_INFO": {"Alpha": {"jumpIn": true}, "Zeta": {"jumpIn": true}}}}""");
        var alpha = m.settings.GALAXY_INFO.get("Alpha");
        var zeta = m.settings.GALAXY_INFO.get("Zeta");
        tick(r[0], m, "base"); // the gates' parts and lives come from the spinner at the end of a tick
        tick(r[0], m, "base");
        // Zeta has 4 of its 34 parts left against Alpha's 24, so Zeta's portal #22 at 2000,5000
        // wins.
        assertEquals("2000,5000", dest(r[0]), "fewest parts left");
        m.settings.MIN_LIVES = 2;
        tick(r[0], m, "base");
        // Zeta's single life falls short of MIN_LIVES 2, which leaves Alpha at 5000,2000.
        assertEquals("5000,2000", dest(r[0]), "too few lives");
        m.settings.MIN_LIVES = 0;
        zeta.priority = 1;
        tick(r[0], m, "base");
        // Raising Zeta's priority value to 1 ranks it behind Alpha, even though Zeta has fewer
        // parts left.
        assertEquals("5000,2000", dest(r[0]), "lower priority value");
        alpha.jumpIn = false;
        tick(r[0], m, "base");
        assertEquals("2000,5000", dest(r[0]), "jump in unset");
        zeta.inGate = true;
        tick(r[0], m, "base");
        // No gate is left to enter, so the hero heads for the headquarters: 12000 − 1300 = 10700
        // on the line toward the portal at 5000,2000.
        assertEquals("10700,2000", dest(r[0]), "1300 from the headquarters toward the first portal");
    }

    @Test
    void eachStateReachesItsAction() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "\"map\": 71, \"x\": 10000, \"y\": 6000", """
                "npcs": [{"id": 1, "name": "N", "x": 10400, "y": 6000, "hp": 50, "maxHp": 100}],
                "portals": [{"id": 21, "x": 12000, "y": 6000, "to": 1}, {"id": 22, "x": 8000, "y": 6000, "to": 72}],
                "boxes": [{"id": 30, "x": 10050, "y": 6000, "type": "B"}],
                "host": {"config": {"LOOT": {"NPC_INFOS": {"N": {"extra": {"flags": ["USE_KAMIKAZE"]}}}},
                  "COLLECT": {"BOX_INFOS": {"B": {"collect": false}}}}},
                "configs": {"GalaxyModule": {"KAMIKAZE": {"MIN_AMOUNT": 1}}}""");
        var main = r[0].main();
        var hero = main.hero;
        Npc npc = m.npcs.get(0);
        assertTrue(tick(r[0], m, "attacking").contains("select Npc N #1"));
        // The hero is sent to the NPC's configured radius, to within 10.
        assertEquals(npc.npcInfo.radius, hero.drive.destination.distance(npc), 10);

        m.settings.KAMIKAZE.ENABLED = true;
        assertTrue(tick(r[0], m, "kamikaze released").contains("pet gear 9"));
        m.settings.KAMIKAZE.ENABLED = false;
        assertTrue(tick(r[0], m, "attacking").contains("pet gear default"));

        hero.health.hp = 50;
        // At hp 50 the hero backs off to 1500 from the NPC; at 80 it is still repairing, so
        // repairing lasts until a higher hull is reached.
        tick(r[0], m, "repairing");
        assertEquals(1500, hero.drive.destination.distance(npc), 10);
        hero.health.hp = 80;
        tick(r[0], m, "repairing");

        hero.health.hp = 95;
        main.config.COLLECT.BOX_INFOS.get("B").collect = true;
        // At hp 95 repairing ends, and the box, now set to be collected, is selected in the
        // collecting state.
        assertTrue(tick(r[0], m, "collecting").contains("select Box B #30"));

        // With the NPC marked removed and dropped from the list, the gate looks cleared, and the
        // module heads for portal #22 toward map 72 rather than #21 back to map 1.
        npc.removed = true;
        m.npcs.clear();
        tick(r[0], m, "jumping");
        assertEquals("8000,6000", dest(r[0]));

        // Without portals the module waits and sends nothing; once waitUntil is set to 0 it moves.
        m.portals.clear();
        assertEquals(List.of(), tick(r[0], m, "waiting"));
        set(m, "waitUntil", 0L);
        assertTrue(tick(r[0], m, "waiting").contains("move 8400,5240"));

        // Once the hero is on a map outside the gate, the module hands over to MapModule.
        hero.map = main.starManager.byId(2);
        assertTrue(tick(r[0], m, null).contains("setModule MapModule"));
        assertInstanceOf(MapModule.class, main.getModule());
    }

    @Test
    void targetByPriorityThenDistanceWithASwitchPenalty() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "", """
                "npcs": [{"id": 1, "name": "A", "x": 10500, "y": 6000}, {"id": 2, "name": "B", "x": 9400, "y": 6000},
                  {"id": 3, "name": "C", "x": 10000, "y": 6300, "info": {"priority": 2}}]""");
        Npc b = m.npcs.get(1);
        int[] targets = new int[3];
        // B at x 9400, 9550 and 9600 lies 600, 450 and 400 away, against A's 500. C is the nearest
        // at 300 but has priority 2, and it is never taken.
        double[] bx = {9400, 9550, 9600};
        for (int i = 0; i < 3; i++) {
            b.locationInfo.now.set(bx[i], 6000);
            b.locationInfo.last.set(bx[i], 6000);
            tick(r[0], m, "attacking");
            targets[i] = m.attacker.target.id;
        }
        // B at 450 against A at 500 stays short of the 90 switch penalty; at 400 it is worth it
        assertArrayEquals(new int[]{1, 1, 2}, targets);
    }

    @Test
    void buggedNpcIsDroppedAndJumpsOutAsTheJumpOutWaveDoes() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "", """
                "npcs": [{"id": 1, "name": "G", "x": 10400, "y": 6000}],
                "portals": [{"id": 21, "x": 12000, "y": 6000, "to": 1}],
                "configs": {"GalaxyModule": {"GENERAL": {"REFRESH_NPC_BUG": 1}}}""");
        tick(r[0], m, "attacking");
        tick(r[0], m, "attacking");
        // Moves the time the current target was taken 5 seconds earlier.
        m.targetSince -= 5_000;
        tick(r[0], m, "attacking");
        // 0 hp and 0 max hp for over REFRESH_NPC_BUG seconds
        m.npcs.get(0).setMetadata("KEKKA_NPC_HP_CHECK_TIME", System.currentTimeMillis() - 2_000);
        tick(r[0], m, "jumping");
        assertTrue(m.status().endsWith("Jumping-out due to npc bug"));
        assertEquals("12000,6000", dest(r[0]));

        m = galaxy(r, "\"map\": 71, \"x\": 10000, \"y\": 6000", """
                "portals": [{"id": 21, "x": 10500, "y": 6000, "to": 1}, {"id": 22, "x": 9600, "y": 6000, "to": 72}],
                "host": {"galaxySpinner": {"gates": {"ZETA": {"currentWave": 5}}}}""");
        // Zeta is at wave 5. With jumpOutAtWave 6 the module carries on through portal #22 toward
        // map 72. With 5 it sets Zeta's inGate, and on the next tick it leaves by portal #21 to
        // map 1.
        var zeta = m.settings.GALAXY_INFO.get("Zeta");
        zeta.jumpOutAtWave = 6;
        tick(r[0], m, "jumping");
        assertFalse(zeta.inGate);
        assertEquals("9600,6000", dest(r[0]));
        zeta.jumpOutAtWave = 5;
        tick(r[0], m, "jumping");
        assertTrue(zeta.inGate);
        tick(r[0], m, "jumping");
        assertEquals("10500,6000", dest(r[0]));
    }

    @Test
    void refreshesOnlyAfterMinutesInAGateWithoutNpcs() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "", "\"npcs\": []");
        var main = r[0].main();
        long old = System.currentTimeMillis() - 5 * 60_000;
        assertFalse(tick(r[0], m, "waiting").contains("refresh"));
        set(m, "lastRefreshCheck", old);
        // With the last check five minutes back, a refresh is sent and main.lastRefresh is reset
        // to 0; the next tick comes too soon for another.
        main.lastRefresh = 1;
        assertTrue(tick(r[0], m, "waiting").contains("refresh"));
        assertEquals(0, main.lastRefresh);
        assertFalse(tick(r[0], m, "waiting").contains("refresh"));

        set(m, "lastRefreshCheck", old);
        // A live NPC in the gate holds the refresh back.
        Npc npc = new Npc();
        m.npcs.add(npc);
        assertFalse(tick(r[0], m, null).contains("refresh"));
        npc.removed = true;
        m.npcs.clear();
        // REFRESH_AFTER 0 turns the refresh off, even with an old check and no NPCs.
        m.settings.GENERAL.REFRESH_AFTER = 0;
        set(m, "lastRefreshCheck", old);
        assertFalse(tick(r[0], m, "waiting").contains("refresh"));
    }

    @Test
    void gateTableHasOneSortedRowPerGateRefreshedFromTheSpinner() throws Exception {
        Runner[] r = new Runner[1];
        GalaxyModule m = galaxy(r, "", """
                "host": {"galaxySpinner": {"gates": {"ALPHA": {"currentWave": 3, "totalWave": 40, "livesLeft": 2}}}},
                "configs": {"GalaxyModule": {"GALAXY_INFO": {"Beta": {"jumpIn": true, "priority": 2},
                  "Gamma": {"jumpIn": true, "priority": 1}, "Old": {}}}}""");
        var table = new GalaxyConfig.GalaxyTable(m.settings);
        // There is one row per GalaxyGate2 value, so the configured "Old" entry gets none.
        assertEquals(GalaxyGate2.values().length, table.getRowCount());
        List<String> columns = new ArrayList<>();
        List<Boolean> editable = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            columns.add(table.getColumnName(c));
            editable.add(table.isCellEditable(0, c));
        }
        assertEquals(List.of("Gate name", "Jump in", "Priority", "Current lives", "Jump out at wave"), columns);
        assertEquals(List.of(false, true, true, false, true), editable);
        // Rows sort by priority value, so Gamma's 1 comes before Beta's 2.
        assertEquals(List.of("Gamma", "Beta"), List.of(table.getValueAt(0, 0), table.getValueAt(1, 0)));

        // a row is refreshed when the spinner shows its gate's lives changed
        var model = table.getModel();
        List<Object> updated = new ArrayList<>();
        model.addTableModelListener(e -> updated.add(model.getValueAt(e.getFirstRow(), 0)));
        // Three ticks at 2, 2 and 1 lives give exactly two updates of Alpha's row.
        for (int lives : new int[]{2, 2, 1}) {
            r[0].main().galaxySpinner.gates.get(GalaxyGate.ALPHA).livesLeft = lives;
            tick(r[0], m, null);
        }
        assertTrue(m.status().endsWith("Wave 3/40"));
        // Waits until the events queued on the Swing event thread have run, so row updates posted
        // there reach the list before the check.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(List.of("Alpha", "Alpha"), updated);
    }
}
