/*
 * Runs the Hades module in a scripted Hades map and reads its state from the second " | " part of
 * its status. The hero stands between a Bug NPC and an Emperor at 90% hp, with a ship of opposite
 * polarity nearby and two portals. Each test trims portals or NPCs before a tick to force one
 * state. start sets the licence and keeps a copy of the scene portals so portals(n) can restore
 * the first n.
 */
package com.jalsaria.modules.hades;

import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HadesModuleTest {
    /**
     * Portal 21 at 3000,2000 lies nearer the origin than portal 20. The end gate config uses
     * formation 'e', and kamikaze needs only one NPC.
     */
    private static final String SCENE = """
            {"tickMs":0,"width":21000,"height":13100,
             "maps":[{"id":1,"name":"1-1"},{"id":2,"name":"1-2"},{"id":203,"name":"Hades","gg":true}],
             "hero":{"map":203,"factionId":1,"x":10000,"y":6000,"hp":100,"maxHp":100,"shield":100,"maxShield":100,"effects":["POLARITY_POSITIVE"]},
             "npcs":[{"id":1,"name":"-=[ Bug ]=-","x":10600,"y":6000,"hp":100,"maxHp":100,"info":{"radius":550,"extra":{"flags":["WAIT_CENTER"]}}},
                     {"id":2,"name":"-=[ Emperor Kristallon ]=-","x":10000,"y":9000,"hp":90,"maxHp":100}],
             "ships":[{"id":9,"x":10000,"y":6600,"effects":["POLARITY_NEGATIVE"]}],
             "portals":[{"id":20,"x":15000,"y":9000},{"id":21,"x":3000,"y":2000}],
             "host":{"config":{"PLAYER_INFOS":{"7":{"userId":7}},"GROUP":{"INVITE_TAG":{"players":[7]}}},
                     "guiManager":{"group":{"group":{"isLeader":true}}}},
             "configs":{"HadesModule":{"ENG_GATE_CONFIG":{"CONFIG":2,"FORMATION":"e"},"KAMIKAZE":{"MIN_AMOUNT":1}}}}""";

    private Runner r;
    private HadesModule m;
    private List<Npc> npcs;
    /**
     * Filled once in start, because portals(n) clears the live list before refilling it from this
     * copy.
     */
    private final List<Portal> portals = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        AuthAPI.getInstance().setDonor(true, "id");
        r = new Runner(SCENE);
        m = r.feature("HadesModule");
        r.main().setModule(m);
        npcs = r.main().mapManager.entities.npcs;
        portals.addAll(r.main().mapManager.entities.portals);
    }

    @AfterEach
    void noLicence() { AuthAPI.getInstance().setDonor(false, null); }

    private String state(int tick) {
        r.tick(tick);
        // Index 1 of the " | " split is the state. A status without that separator would throw
        // here.
        return m.status().split(" \\| ")[1];
    }

    private void portals(int n) {
        r.main().mapManager.entities.portals.clear();
        r.main().mapManager.entities.portals.addAll(portals.subList(0, n));
    }

    @Test
    void fightsSteeredByPolarityThenJumpsPortalNearestOrigin() {
        portals(0);
        npcs.remove(1);
        assertEquals("Killing", state(1));
        assertTrue(r.lines(m).contains("> select Npc -=[ Bug ]=- #1"));
        var hero = r.main().hero;
        assertTrue(hero.drive.destination.y < 6000); // away from the other polarity
        // Moving the negative-polarity ship to 5400, above the hero, must move the hero's
        // destination below it, past 6000.
        r.main().mapManager.entities.ships.get(0).locationInfo.now.set(10000, 5400);
        r.tick(2);
        assertTrue(hero.drive.destination.y > 6000);
        portals(2);
        assertEquals("Jumping", state(3));
        // Of the two portals, the one at 3000,2000, nearer the origin, is the one approached.
        assertTrue(r.lines(m).contains("> move 3000,2000"));
    }

    @Test
    void choosesStateFromMapPortalsTargetsAndHealth() {
        var hero = r.main().hero;
        hero.map = r.main().starManager.byId(2);
        assertEquals("Travelling", state(1));
        hero.map = r.main().starManager.byId(1);
        assertEquals("Base", state(2));
        hero.map = r.main().starManager.byId(203);
        portals(1);
        assertEquals("Waiting area", state(3));
        m.settings.WAIT_PLAYERS = true;
        assertEquals("Waiting members", state(4));
        portals(2);
        assertEquals("Jumping", state(5));
        portals(0);
        assertEquals("Boss", state(6));
        assertEquals('8', hero.formation); // emperor at 90%: no end gate config
        // At 9 of 100 hp the emperor is expected to bring the end gate formation 'e'.
        npcs.get(1).health.hp = 9;
        state(7);
        assertEquals('e', hero.formation);
        npcs.remove(1);
        assertEquals("Killing", state(8));
        m.settings.KAMIKAZE.ENABLED = true;
        assertEquals("Kamikaze", state(9));
        // The Bug at 20 of 100 hp turns kamikaze into killing low hp NPCs, and the pet override is
        // expected to be cleared.
        npcs.get(0).health.hp = 20;
        assertEquals("Killing low hp npcs", state(10));
        assertNull(r.main().guiManager.pet.override); // kamikaze gear dropped
        // Hero at 40 of 100 hp is expected to go repairing.
        hero.health.hp = 40;
        assertEquals("Repairing", state(11));
    }

    @Test
    void waitsForNpcsUntil3500msAfterTickWithoutTarget() throws Exception {
        portals(0);
        Npc bug = npcs.get(0);
        npcs.clear();
        assertEquals("Waiting for npc", state(1));
        // 10500,6550 is the waiting spot expected when no NPC is present.
        assertTrue(r.lines(m).contains("> move 10500,6550"));
        npcs.add(bug);
        assertEquals("Waiting for npc", state(2));
        // lastNpcSeenTime is private, so reflection moves it 3500 ms back. The module then stops
        // waiting and kills the re-added Bug.
        Field f = HadesModule.class.getDeclaredField("lastNpcSeenTime");
        f.setAccessible(true);
        f.setLong(m, f.getLong(m) - 3500);
        assertEquals("Killing", state(3));
    }
}
