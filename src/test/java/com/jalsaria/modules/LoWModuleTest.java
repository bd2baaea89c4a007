/*
 * Checks the LoW module with the donor licence on, in scenes built from one gate template. It
 * covers which relay is attacked first, the handover to MapModule off the gate map, and the life
 * savers fired when hull falls below 70%. It also covers which NPC is targeted while the Century
 * Falcon is up, and the hull range the module repairs in.
 */
package com.jalsaria.modules;

import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LoWModuleTest {
    /**
     * The keys for the EMP, ISH and Orcus items come from the premium and slot bindings e, i and
     * o; %s takes the NPC list.
     */
    private static final String GATE = """
            {"tickMs":0,"width":21000,"height":13100,"maps":[{"id":200,"name":"LoW","gg":true}],
             "hero":{"map":200,"x":10000,"y":6000,"hp":100,"maxHp":100,"shield":100,"maxShield":100},
             "npcs":[%s],
             "items":[{"id":"ammunition_specialammo_emp-01","category":"SPECIAL_ITEMS","quantity":5,"premium":2},
                      {"id":"equipment_extra_cpu_ish-01","category":"SPECIAL_ITEMS","quantity":5,"premium":3},
                      {"id":"ability_orcus_assimilate","category":"SHIP_ABILITIES","quantity":1,"slot":4}],
             "host":{"facadeManager":{"settings":{"keys":{"PREMIUM_2":"e","PREMIUM_3":"i","SLOTBAR_4":"o"}}},
                     "guiManager":{"group":{"group":{"members":[{"id":7,"mapId":200}]}}}},
             "configs":{"LoWModule":{"ATTACK_CONFIG":{"FORMATION":"a"},"REPAIR_CONFIG":{"CONFIG":2,"FORMATION":"p"},
               "FALCON_LIFE_SAVER":{"USE_EMP_AT":0.7,"USE_ISH_AT":0.7,"USE_ORCUS_ABILITY_AT":0.7}}}}""";
    private static final String FALCON = """
            {"id":3,"name":"-=[ Century Falcon ]=-","x":11500,"y":6000,"hp":1000,"maxHp":1000}""";

    /**
     * Leads with a comma so it can follow another entry, and gives each id its own y of 5990 + id.
     */
    private static String vagrant(int id) {
        return ",{\"id\":" + id + ",\"name\":\"-=[ Vagrant ]=-\",\"x\":10300,\"y\":" + (5990 + id) + ",\"hp\":9,\"maxHp\":9}";
    }

    private Runner r;
    private LoWModule m;

    private void start(String npcs) throws Exception {
        r = new Runner(GATE.formatted(npcs));
        m = r.feature("LoWModule");
        r.main().setModule(m);
    }

    @BeforeEach
    void licence() { AuthAPI.getInstance().setDonor(true, "id"); }

    @AfterEach
    void noLicence() { AuthAPI.getInstance().setDonor(false, null); }

    @Test
    void travelsThenAttacksRelayNearestArenaCentreThenFalconWithLifeSavers() throws Exception {
        start("""
                {"id":1,"kind":"map","name":"Relay","x":9000,"y":6000},{"id":2,"kind":"map","name":"Relay","x":12500,"y":6400}""");
        r.tick(1);
        // Relay #2 is taken, although #1 lies 1000 from the hero and #2 about 2535.
        assertTrue(r.lines(m).contains("> select MapNpc Relay #2"));
        r.main().hero.map = r.main().starManager.byId(1);
        r.tick(2);
        assertTrue(r.lines(m).contains("> setModule MapModule"));
        start(FALCON + vagrant(4));
        // A hull of 60 of 100 is below the 0.7 set for all three life savers.
        r.main().hero.health.hp = 60;
        r.tick(1);
        List<String> l = r.lines(m);
        assertTrue(l.containsAll(List.of("> key 'o'", "> key 'i'", "> select Npc -=[ Century Falcon ]=- #3")), l::toString);
        assertFalse(l.contains("> key 'e'"), "EMP waits for the cooldown ISH set"); // ISH and EMP share it
    }

    @Test
    void skipsUpToFourVagrantsWhileFalconIsUpUnlessRepairing() throws Exception {
        start(FALCON + vagrant(4) + vagrant(5) + vagrant(6) + vagrant(7) + vagrant(8));
        List<Npc> npcs = r.main().mapManager.entities.npcs;
        // Index 5 is the fifth vagrant, id 8, after the Falcon and vagrants 4 to 7; with four
        // vagrants left the Falcon stays the target.
        Npc fifth = npcs.remove(5);
        r.tick(1);
        assertEquals(3, m.attacker.target.id);
        npcs.add(fifth);
        r.tick(2);
        assertEquals("-=[ Vagrant ]=-", m.attacker.target.playerInfo.username);
        npcs.remove(fifth);
        // Index 0 is the Falcon; at hull 40 the module repairs and turns to a vagrant despite that
        // target.
        m.attacker.target = npcs.get(0);
        r.main().hero.health.hp = 40;
        r.tick(3);
        assertEquals("-=[ Vagrant ]=-", m.attacker.target.playerInfo.username);
    }

    @Test
    void repairsFromMinHullUntilMaxHull() throws Exception {
        start(vagrant(4).substring(1));
        var hero = r.main().hero;
        // Repair formation p starts at 50 and holds through 89. At 90 the attack formation a
        // returns and holds down to 51, so between the min and max hull the current mode is kept.
        int[] hp = {50, 70, 89, 90, 70, 51};
        String formation = "pppaaa";
        for (int i = 0; i < hp.length; i++) {
            hero.health.hp = hp[i];
            r.tick(i + 1);
            assertEquals(formation.charAt(i), hero.formation, "hp " + hp[i]);
        }
    }
}
