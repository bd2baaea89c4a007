/*
 * Checks the GoP module with the donor licence on. It collects boxes within a radius after a wave,
 * then leaves through the portal with the highest type and travels back to the gate map. It also
 * chooses formations by the NPC's shield and distance.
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

class GoPModuleTest {
    @BeforeEach
    void licence() { AuthAPI.getInstance().setDonor(true, "id"); }

    @AfterEach
    void noLicence() { AuthAPI.getInstance().setDonor(false, null); }

    @Test
    void collectsBoxesAfterWaveThenJumpsHighestPortalAndTravelsToGate() throws Exception {
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"display":["RESOURCE_NAMES"],
                 "maps":[{"id":1,"name":"1-1","links":[470]},{"id":470,"name":"GoP Normal 1","gg":true}],
                 "hero":{"map":470,"x":2000,"y":2000,"hp":100,"maxHp":100,"shield":100,"maxShield":100},
                 "portals":[{"id":20,"x":2100,"y":2000,"to":1,"typeId":7},{"id":21,"x":5000,"y":2000,"to":1,"typeId":9}],
                 "boxes":[{"id":30,"x":2100,"y":2050,"type":"GOP"},{"id":31,"x":2000,"y":2800,"type":"GOP"}],
                 "host":{"config":{"COLLECT":{"BOX_INFOS":{"GOP":{"collect":true}}}}}}""");
        GoPModule m = r.feature("GoPModule");
        r.main().setModule(m);
        r.tick(1);
        List<String> l = r.lines(m);
        // Box #30 is 50 away, so it is selected at once and drawn with its name.
        assertTrue(l.contains("> select Box GOP #30"), l::toString);
        assertTrue(l.contains("> draw oval 2100,2050 size 6.0 filled") && l.contains("> draw text 'GOP' at 2100,2050 offset -6.0 MID"), l::toString);
        r.tick(2); // 800 away: beyond the while-killing radius, within the after-wave one
        assertTrue(r.lines(m).contains("> move 2000,2800"));
        m.settings.COLLECT_RADIUS_AFTER = 800;
        r.tick(2);
        // A radius of 800 no longer reaches box #31 at 800, so the module makes for portal #21,
        // whose type 9 beats the 7 of #20, although #20 lies nearer the hero's start.
        assertTrue(r.lines(m).contains("> move 5000,2000"));
        r.main().hero.map = r.main().starManager.byId(1);
        // Off the gate map the module hands travel to MapModule, which heads back to GoP Normal 1.
        r.tick(3);
        assertTrue(r.lines(m).contains("> setModule MapModule"));
        r.tick(4);
        assertTrue(r.main().getModule().getStatus().startsWith("Travelling to GoP Normal 1 "));
    }

    @Test
    void mothFormationWhenShieldPlusHalfHullCoversHull() throws Exception {
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"maps":[{"id":470,"name":"GoP Normal 1","gg":true}],
                 "hero":{"map":470,"x":2000,"y":2000,"hp":100,"maxHp":100,"shield":100,"maxShield":100},
                 "npcs":[{"id":1,"name":"-=[ Bandit ]=-","x":3000,"y":2000,"hp":1000,"maxHp":1000,"maxShield":550}],
                 "configs":{"GoPModule":{"USE_SMART_FORMATION":true,"MOTH_KEY":"m","ATTACK_CONFIG":{"CONFIG":2,"FORMATION":"d"}}}}""");
        GoPModule m = r.feature("GoPModule");
        r.main().setModule(m);
        Npc npc = r.main().mapManager.entities.npcs.get(0);
        var hero = r.main().hero;
        // Shields of 550, 540, 550 and 550 give m, d, m and d. 540 falls short of the moth
        // threshold that 550 meets, and the last step has smart formation off, so the attack
        // formation d stays.
        int[] shields = {550, 540, 550, 550};
        String expected = "mdmd";
        for (int i = 0; i < shields.length; i++) {
            npc.health.maxShield = shields[i];
            m.settings.USE_SMART_FORMATION = i < 3;
            r.tick(i + 1);
            assertEquals(expected.charAt(i), hero.formation, "step " + i);
            assertEquals(2, hero.shipConfig);
        }
        npc.locationInfo.now.set(4600, 4000);
        // 4600,4000 is about 3280 from the hero at 2000,2000.
        r.tick(5);
        assertEquals('9', hero.formation); // beyond 2500: roam mode
    }
}
