/*
 * Checks that the special item manager presses the ISH key once a wait of about six seconds ends
 * under a sticky bomb. It falls back to EMP after about three seconds when ISH is not ready, and
 * does nothing once ISH is active or the bomb is gone. Waits are shortened by moving the manager's
 * private deadline fields back instead of sleeping.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.manager.EffectManager.Effect;
import com.github.manolo8.darkbot.runner.Runner;
import com.jalsaria.modules.hades.HadesConfig;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SpecialItemManagerTest {
    private SpecialItemManager sim;

    /**
     * Drains the requests before and after one manager tick, so the list holds only what that tick
     * sent.
     */
    private List<String> tick() {
        Requests.drain();
        sim.tick();
        return Requests.drain();
    }

    /** The wait's status, its ms as a number. */
    private long waitMs(String item) {
        assertTrue(sim.status.startsWith(item + " in "), sim.status);
        // Strips every non-digit from the status, so "Ish in 5950" gives 5950; this relies on the
        // item names holding no digits.
        return Long.parseLong(sim.status.replaceAll("\\D", ""));
    }

    /** As if that many ms had passed. */
    private void pass(String deadline, long ms) throws Exception {
        Field f = SpecialItemManager.class.getDeclaredField(deadline);
        f.setAccessible(true);
        // Reads the named private long by reflection and lowers it by ms, so the manager sees its
        // deadline as that much nearer.
        f.setLong(sim, f.getLong(sim) - ms);
    }

    @Test
    void ishFirstAfter6sThenEmpAfter3sOnlyUnderStickyBombWithoutIsh() throws Exception {
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"hero":{"effects":["STICKY_BOMB"]},
                 "items":[{"id":"ammunition_specialammo_emp-01","category":"SPECIAL_ITEMS","quantity":5},
                          {"id":"equipment_extra_cpu_ish-01","category":"SPECIAL_ITEMS","quantity":5}]}""");
        HadesConfig config = new HadesConfig();
        config.EMP_KEY = 'e';
        config.ISH_KEY = 'i';
        var hero = r.main().hero;
        sim = new SpecialItemManager(r.main(), config);
        tick();
        assertEquals(List.of(), tick());
        assertTrue(waitMs("Ish") > 5900 && waitMs("Ish") <= 6000);
        // Taking 5900 off a wait above 5900 leaves it unfinished; the further 101 makes 6001,
        // which is past any wait of up to 6000.
        pass("ishDeadline", 5900);
        assertEquals(List.of(), tick());
        pass("ishDeadline", 101);
        assertEquals(List.of("key 'i'"), tick());

        // With the ISH item's availableIn set to 1000 it is not ready, so the manager turns to EMP
        // instead.
        r.main().facadeManager.slotBars.categoryBar.findItemById("equipment_extra_cpu_ish-01").get().availableIn = 1000;
        assertEquals(List.of(), tick());
        assertTrue(waitMs("Emp") > 2900 && waitMs("Emp") <= 3000);
        pass("empDeadline", 3001);
        assertEquals(List.of("key 'e'"), tick());

        hero.effects.add(Effect.ISH.id);
        assertEquals(List.of(), tick());
        hero.effects.remove(Effect.ISH.id);
        hero.effects.remove(Effect.STICKY_BOMB.id);
        assertEquals(List.of(), tick());
        assertEquals("", sim.status);
    }
}
