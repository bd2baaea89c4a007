/*
 * Checks that the Treacherous Domain module flies to the Domain portal on the hero's home map and
 * jumps through it. When the hero is elsewhere it hands travel to MapModule, and inside the Domain
 * map it stays idle.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.runner.Runner;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TreacherousDomainModuleTest {
    TreacherousDomainModule m;

    /**
     * Every scene shows portal #21 to the Domain at 2300,2000 on whatever map the hero is on; the
     * final drain empties the requests made while loading.
     */
    Runner run(int map, int faction, int x) throws Exception {
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,
                 "maps":[{"id":1,"name":"1-1","links":[12]},{"id":12,"name":"2-1","links":[1,18]},{"id":18,"name":"2-8","links":[12]},{"id":8,"name":"1-8"},{"id":471,"name":"Domain"}],
                 "hero":{"map":%d,"factionId":%d,"x":%d,"y":2000},
                 "portals":[{"id":20,"x":9000,"y":6000,"to":12,"typeId":1},{"id":21,"x":2300,"y":2000,"to":471,"typeId":238}]}"""
                .formatted(map, faction, x));
        m = r.feature("TreacherousDomainModule");
        r.main().setModule(m);
        Requests.drain();
        return r;
    }

    @Test
    void fliesToTheDomainPortalAtHomeAndJumps() throws Exception {
        Runner r = run(1, 1, 1500);
        r.tick(1);
        assertEquals(List.of("> move 2300,2000"), r.lines(m));
        // At 50 from the portal the hero is close enough for the next tick to jump.
        r.main().hero.locationInfo.now.set(2250, 2000);
        r.tick(2);
        assertEquals(List.of("> jump portal 1-1 -> Domain (#21)"), r.lines(m));
    }

    @Test
    void homeIsTheFactionsFirstOrEighthMapElseTravelsThereAndIdlesInTheDomain() throws Exception {
        // Faction 2's home is 2-8, so it jumps at once there, while from 1-1 it needs MapModule to
        // travel.
        Runner r = run(18, 2, 2250);
        r.tick(1);
        assertEquals(List.of("> jump portal 2-8 -> Domain (#21)"), r.lines(m));
        r = run(1, 2, 2250);
        r.tick(1);
        assertEquals(List.of("> setModule MapModule"), r.lines(m));
        r.tick(2);
        assertTrue(r.main().getModule().getStatus().startsWith("Travelling to 2-8 "), r.main().getModule().getStatus());
        r = run(471, 1, 2250);
        r.tick(1);
        assertEquals(List.of(), r.lines(m));
        assertSame(m, r.main().getModule());
    }
}
