/*
 * Tests the chaos spawner module in small scripted scenes. run builds a scene with the hero, a
 * portal at 4000,3000 and three alien CPUs of given quantities, then sets the module and gives it
 * one background tick before any game tick. Tests then push game log events or change ships, NPCs
 * and item timers between ticks, and read back the requested moves, CPU uses, drawn counter text
 * and status. After each test the licence is dropped and the last module gets one more background
 * tick.
 */
package com.jalsaria.modules.spawner;

import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.Item;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import eu.darkbot.api.game.items.ItemTimer;
import eu.darkbot.api.game.items.SelectableItem.Cpu;
import eu.darkbot.api.managers.GameLogAPI.LogMessageEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ChaosSpawnerTest {
    /**
     * CORNER is the hero position 640,480 the module moves to. USE is the CPU use request prefix,
     * followed by common, rare or legend.
     */
    static final String CORNER = "\"x\":640,\"y\":480", USE = "> use item equipment_extra_cpu_alien_cpu_";
    ChaosSpawner m;

    @BeforeEach
    void licence() { AuthAPI.getInstance().setDonor(true, "id"); }

    @AfterEach
    void noLicence() {
        AuthAPI.getInstance().setDonor(false, null);
        if (m != null) m.onBackgroundTick();
    }

    /** Hero at hero, the portal the spawn point leans to at 4000,3000, CPUs common, rare, legend of quantities q. */
    Runner run(String hero, String extra, int... q) throws Exception {
        // q[0], q[1] and q[2] are the common, rare and legend quantities. extra is spliced in as
        // further top-level JSON members, so it must be empty or start with a comma.
        String cpu = "{\"id\":\"equipment_extra_cpu_alien_cpu_%s\",\"category\":\"CPUS\",\"quantity\":%d}";
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"maps":[{"id":5,"name":"1-5"}],
                 "hero":{"map":5,%s,"factionId":1,"hp":100,"maxHp":100},"portals":[{"id":20,"x":4000,"y":3000}],
                 "items":[%s,%s,%s],"host":{"config":{"PLAYER_INFOS":{"7":{"userId":7},"8":{"userId":8}}}}%s}"""
                .formatted(hero, cpu.formatted("common", q[0]), cpu.formatted("rare", q[1]), cpu.formatted("legend", q[2]), extra));
        m = r.feature("ChaosSpawner");
        r.main().setModule(m);
        m.onBackgroundTick();
        return r;
    }

    static Item cpu(Runner r, Cpu c) { return (Item) r.main().facadeManager.slotBars.getItem(c).orElseThrow(); }

    static List<String> uses(List<String> lines) { return lines.stream().filter(l -> l.startsWith(USE)).toList(); }

    @Test
    void movesToCornerUsesCpuDrawsCountAndKillsSpawn() throws Exception {
        Runner r = run("\"x\":3000,\"y\":3000", ",\"npcs\":[{\"id\":3,\"name\":\"-=[ Chaos Lordakia ]=-\",\"x\":2000,\"y\":480,\"removed\":true,\"hp\":9,\"maxHp\":9,\"info\":{\"radius\":500}}]", 1, 1, 1);
        r.tick(1);
        assertTrue(r.lines(m).contains("> move 640,480"));
        assertEquals("moving to corner position", m.getStatus());
        r.main().hero.locationInfo.now.set(640, 480);
        // This log line is expected to count as HP-05:2 in the drawn text.
        r.main().eventBroker.sendEvent(new LogMessageEvent("2 Chaos spawned: HP-05."));
        r.tick(2);
        List<String> l = r.lines(m);
        assertEquals(List.of(USE + "common"), uses(l));
        assertTrue(l.contains("> draw text 'Used cpus: 1 - HP-05:2' at 5,40 LEFT"), l::toString);
        Npc npc = r.main().mapManager.entities.npcs.get(0);
        // The NPC started removed, so the CPU tick ignored it. Restoring it makes the next tick
        // select and approach it.
        npc.removed = false;
        r.tick(3);
        assertTrue(r.lines(m).contains("> select Npc -=[ Chaos Lordakia ]=- #3"));
        // With radius 500 the hero keeps 580 away, the same minimum checked in
        // radiusNeverBelowMinimumAndProtegitSpared.
        assertEquals(580, r.main().hero.drive.destination.distance(npc.locationInfo.now), 1);
    }

    @Test
    void logCountsAddUpPerTag() throws Exception {
        Runner r = run(CORNER, "", 1, 0, 0);
        // "3 x HP-05 booster." adds 3 and "1 more HP-05" adds 1, giving HP-05:4. "You got 2
        // SHD-03." gives SHD-03:2. "5 uridium" and the line without a count add nothing.
        for (String s : List.of("3 x HP-05 booster.", "You got 2 SHD-03.", "1 more HP-05", "5 uridium", "HP-05 without count"))
            r.main().eventBroker.sendEvent(new LogMessageEvent(s));
        r.tick(1);
        String text = r.lines(m).stream().filter(s -> s.startsWith("> draw text")).findFirst().orElseThrow();
        // The regex strips the text up to "Used cpus: 1 - " and from "' at" on. The
        // comma-separated tag counts are compared as a set, so their order does not matter.
        assertEquals(Set.of("HP-05:4", "SHD-03:2"), Set.of(text.replaceAll(".*Used cpus: 1 - |' at.*", "").split(", ")));
    }

    @Test
    void cpusCommonThenRareThenLegendOneSecondApart() throws Exception {
        Runner r = run(CORNER, "", 1, 1, 1);
        r.tick(1);
        assertEquals(List.of(USE + "common"), uses(r.lines(m)));
        r.tick(2);
        // The next tick uses no CPU, as uses are kept one second apart.
        assertEquals(List.of(), uses(r.lines(m)));
        // The cooldown shown is the first not-ready CPU's with a timer; a client may report none.
        var timerless = new Item() {
            @Override public ItemTimer getTimer() { return null; }
        };
        timerless.id = cpu(r, Cpu.ALIEN_CPU_COMMON).id;
        // The common CPU has no timer and is unavailable for 5000 ms, and the rare one for 3000
        // ms. The status must show the rare's 3000ms.
        timerless.quantity = timerless.availableIn = 5000;
        cpu(r, Cpu.ALIEN_CPU_RARE).availableIn = 3000;
        var cpus = r.main().facadeManager.slotBars.categoryBar.get(CategoryBar.CategoryType.CPUS).items;
        Item common = cpus.set(0, timerless);
        r.tick(2);
        assertEquals("waiting for cpu cd: 3000ms", m.getStatus());
        cpus.set(0, common);
        cpu(r, Cpu.ALIEN_CPU_RARE).availableIn = 0;
        cpu(r, Cpu.ALIEN_CPU_COMMON).quantity = 0;
        // After sleeping past one second, with the common CPUs used up and the rare one ready, the
        // rare is used; the same happens next with the legend.
        Thread.sleep(1001);
        r.tick(3);
        assertEquals(List.of(USE + "rare"), uses(r.lines(m)));
        cpu(r, Cpu.ALIEN_CPU_RARE).quantity = 0;
        Thread.sleep(1001);
        r.tick(4);
        assertEquals(List.of(USE + "legend"), uses(r.lines(m)));
    }

    @Test
    void noCpuWhileOthersNearOrAvoidedTagVisibleUnlessWhitelisted() throws Exception {
        String tags = ",\"configs\":{\"ChaosSpawner\":{\"AVOID_TAG\":{\"players\":[7,8]},\"WHITELIST_TAG\":{\"players\":[7]}}}";
        // ship id, x, y, the state that blocks the CPU (none: it is used)
        for (String[] c : new String[][]{{"9", "1300", "480", "players nearby"}, {"9", "1500", "480", null},
                {"7", "1300", "480", null}, {"8", "15000", "9000", "players nearby tag"}}) {
            // Stranger 9 at 1300, 660 from the corner, blocks the CPU; at 1500, 860 away, it does
            // not. Whitelisted 7 at 1300 is allowed. Avoided but not whitelisted 8 far off still
            // blocks as a tag.
            Runner r = run(CORNER, ",\"ships\":[{\"id\":%s,\"x\":%s,\"y\":%s,\"factionId\":1}]".formatted((Object[]) c) + tags, 1, 0, 0);
            r.tick(1);
            assertEquals(c[3] == null ? 1 : 0, uses(r.lines(m)).size(), c[0] + " at " + c[1]);
            if (c[3] != null) assertEquals(c[3], m.getStatus());
        }
    }

    @Test
    void radiusNeverBelowMinimumAndProtegitSpared() throws Exception {
        // name, npc radius, hp of 100, speed away from the hero, expected distance (0: not attacked)
        for (Object[] c : new Object[][]{{"Chaos Lordakia", 500, 100, 0, 580}, {"Chaos Lordakia", 700, 100, 0, 700},
                {"Chaos Lordakia", 500, 20, 200, 435}, {"Chaos Lordakia", 500, 50, 200, 580}, {"Chaos Protegit", 500, 100, 0, 0}}) {
            // Radius 500 gives 580, so a smaller radius is raised, while radius 700 is kept. A
            // Lordakia fleeing at 20 of 100 hp is approached to 435, but at 50 hp it stays at 580.
            // A Protegit is not attacked, so the CPU is used instead.
            Runner r = run(CORNER, ",\"npcs\":[{\"id\":3,\"name\":\"%s\",\"x\":2000,\"y\":480,\"hp\":%d,\"maxHp\":100,\"speed\":%d,\"info\":{\"radius\":%d}}]"
                    .formatted(c[0], c[2], c[3], c[1]), 1, 0, 0);
            r.tick(1);
            List<String> l = r.lines(m);
            Npc npc = r.main().mapManager.entities.npcs.get(0);
            if ((int) c[4] == 0) assertEquals(List.of(USE + "common"), uses(l));
            else assertEquals((int) c[4], r.main().hero.drive.destination.distance(npc.locationInfo.now), 1, c[0] + " " + c[1]);
        }
    }

    @Test
    void safetyFirstAndWaitsAtPortalWithoutCpus() throws Exception {
        // Ship 9 is of another faction and targets the hero, so safety should take over before any
        // CPU use.
        String enemy = ",\"ships\":[{\"id\":9,\"x\":15000,\"y\":9000,\"factionId\":2,\"target\":\"hero\"}]";
        Runner r = run(CORNER, enemy, 1, 0, 0);
        r.tick(1);
        assertEquals(List.of(), uses(r.lines(m)));
        assertTrue(m.getStatus().startsWith("Escaping"), m.getStatus());
        // With USE_SAFETY false the same enemy no longer stops the CPU use.
        r = run(CORNER, enemy + ",\"configs\":{\"ChaosSpawner\":{\"USE_SAFETY\":false}}", 1, 0, 0);
        r.tick(1);
        assertEquals(List.of(USE + "common"), uses(r.lines(m)));
        // With no CPU left, the hero moves to the portal at 4000,3000.
        r = run(CORNER, "", 0, 0, 0);
        r.tick(1);
        assertTrue(r.lines(m).contains("> move 4000,3000"));
        assertEquals("cpus not available", m.getStatus());
    }
}
