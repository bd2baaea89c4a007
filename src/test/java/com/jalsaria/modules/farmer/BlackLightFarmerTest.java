/*
 * Runs the farmer feature in a scripted one-map scene with a box and a kill-flagged NPC next to
 * the hero. The farmer is expected to select the box first, then the NPC once no box is left, and
 * to hold a BlackLightLootModule as its loot module.
 */
package com.jalsaria.modules.farmer;

import com.github.manolo8.darkbot.runner.Runner;
import com.jalsaria.BlackLightLootModule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BlackLightFarmerTest {
    @Test
    void farmsWithLootAndCollectThroughItsOwnLootModule() throws Exception {
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"maps":[{"id":306,"name":"1BL"}],"hero":{"map":306,"x":5000,"y":5000},
                 "host":{"config":{"GENERAL":{"WORKING_MAP":306}}},
                 "npcs":[{"id":5,"name":"Alien","x":5500,"y":5000,"info":{"kill":true}}],"boxes":[{"id":9,"type":"BOX","x":5100,"y":5000}]}""");
        BlackLightFarmer f = r.feature("B-L Farmer");
        r.main().setModule(f);
        r.tick(1);
        assertTrue(r.lines(f).contains("> select Box BOX #9"));
        // Emptying the box list leaves only the NPC, so the next tick must turn to it.
        r.main().mapManager.entities.boxes.clear();
        r.tick(2);
        assertTrue(r.lines(f).contains("> select Npc Alien #5"));
        assertInstanceOf(BlackLightLootModule.class, f.lootModule);
    }
}
