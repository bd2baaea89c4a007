/*
 * Checks EternalController and MineAvoidingScorer on a host that Runner builds from JSON: a
 * 21000x13100 map with the hero at 10000,6000, one mine at 5000,5000, a timed UberKristallon and
 * an untimed npc named X. Each test builds fresh controllers over the shared Main and EternalGate.
 * It drives them through tick, updateBoosterInfo, selectBooster or chooseBossKey and compares the
 * game requests they send. Requests is drained before a step, so only that step's requests are
 * compared. The donor flag is set before each host is built and cleared after each test.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.objects.facades.EternalBlacklightProxy.Booster;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.modules.eternal.EternalConfig;
import com.jalsaria.modules.eternal.EternalGate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** EternalController's boosters, boss keys and leech; MineAvoidingScorer's penalties. */
class EternalRulesTest {
    private Main main;
    private EternalGate gate;
    private final EternalConfig cfg = new EternalConfig();

    @BeforeEach
    void host() throws Exception {
        // Set before the Runner builds the host, so the EternalGate feature is built with a donor
        // licence; noLicence resets the shared AuthAPI afterwards.
        AuthAPI.getInstance().setDonor(true, "id");
        // Npc 1 carries a 60000 timer and a name the UberKristallon trigger matches; npc 2, at
        // 8200,5300, has no timer, and both have radius 600.
        Runner r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"hero":{"x":10000,"y":6000},"mines":[{"id":7,"x":5000,"y":5000}],
                 "npcs":[{"id":1,"name":"-=[ UberKristallon ]=-","x":8000,"y":5000,"timer":60000,"info":{"radius":600}},
                  {"id":2,"name":"X","x":8200,"y":5300,"info":{"radius":600}}]}""");
        main = r.main();
        // The feature the host built; every controller and scorer below shares its attacker and
        // settings.
        gate = r.feature("EternalGate");
    }

    @AfterEach
    void noLicence() {
        AuthAPI.getInstance().setDonor(false, null);
    }

    /**
     * Sets only category and percentage, the two fields the booster tests read.
     */
    private static Booster booster(String category, int percentage) {
        Booster b = new Booster();
        b.category = category;
        b.percentage = percentage;
        return b;
    }

    /** The gui clicks of one booster choice: open the selection, then pick. */
    private List<String> chooseBooster() throws InterruptedException {
        // A new controller on each call, so no booster state carries over between calls.
        // updateBoosterInfo fills cfg.ETERNAL_INFO first. After the 201 ms sleep, the second
        // selectBooster adds the pick click to the opening click, and both come back in order.
        EternalController c = new EternalController(main, gate, cfg);
        c.updateBoosterInfo();
        c.selectBooster();
        Thread.sleep(201);
        c.selectBooster();
        return Requests.drain();
    }

    @Test
    void boosterInfoAndChoice() throws Exception {
        var bl = main.facadeManager.blacklightGate;
        // The ERROR booster adds no key to ETERNAL_INFO: afterwards only damage and hp are
        // present.
        bl.activeBoosters = Arrays.asList(booster("damage", 20), booster("hp", 10), booster("ERROR", 1));
        bl.boostersOptions = Arrays.asList(booster("damage", 30), booster("hp", 35), booster("damage", 5));
        bl.boosterPoints = 1;
        main.guiManager.blacklightGate.visible = true;
        cfg.ETERNAL_INFO.put("hp", new com.jalsaria.modules.eternal.EternalInfo());
        cfg.ETERNAL_INFO.get("hp").priority = 6;
        Requests.drain();
        // 235,35 opens the selection. Changing only hp's priority from 6 to 5 moves the pick from
        // 125,220 to 230,220, so the choice follows the ETERNAL_INFO priorities.
        assertEquals(List.of("gui click blacklight 235,35", "gui click blacklight 125,220"), chooseBooster());
        var damage = cfg.ETERNAL_INFO.get("damage");
        // Damage ends with current boost 20 from its active booster and next boost 30, the larger
        // of its two options, 30 and 5.
        assertEquals(List.of(20, 30, 1), List.of(damage.currentBoost, damage.nextBoost, damage.usedBoost));
        assertEquals(List.of("damage", "hp"), cfg.ETERNAL_INFO.keySet().stream().sorted().toList());
        cfg.ETERNAL_INFO.get("hp").priority = 5;
        assertEquals("gui click blacklight 230,220", chooseBooster().get(1));
    }

    @Test
    void chooseBossKey() {
        cfg.BOSS.RING = 'r';
        cfg.BOSS.HEART = 'h';
        cfg.BOSS.BAT = 'b';
        cfg.BOSS.DRILL = 'd';
        EternalController c = new EternalController(main, gate, cfg);
        var h = main.hero;
        // A formation id past the known ones gives no key at all.
        h.formationId = 99;
        assertNull(c.chooseBossKey());
        h.formationId = 0;
        // Under formation 0, a shield of 1 of 1 picks DRILL, while 90000 of 100000 picks BAT.
        h.health.maxShield = 1;
        h.health.shield = 1;
        assertEquals('d', c.chooseBossKey());
        h.health.maxShield = 100_000;
        h.health.shield = 90_000;
        assertEquals('b', c.chooseBossKey());
        h.formationId = EternalController.ShipFormation.RING.ordinal();
        h.health.maxShield = 185_000;
        h.health.shield = 100_000;
        // In RING formation with BAT unset, a shield of 100000 of 185000 picks HEART, and a full
        // 185000 picks RING.
        cfg.BOSS.BAT = null;
        assertEquals('h', c.chooseBossKey());
        h.health.shield = 185_000;
        assertEquals('r', c.chooseBossKey());
    }

    /**
     * True when this tick alone sent the leech key; the drain before it drops earlier requests.
     */
    private boolean leech(EternalController c, int wave) {
        Requests.drain();
        c.tick(wave);
        return Requests.drain().contains("key 'l'");
    }

    @Test
    void leechCycle() {
        cfg.LEECH.KEY = 'l';
        EternalController c = new EternalController(main, gate, cfg);
        // Wave 47 sends nothing and wave 98 sends once; a second tick at 98 on the same controller
        // does not repeat it.
        assertFalse(leech(c, 47));
        assertTrue(leech(c, 98));
        assertFalse(leech(c, 98));
        // On fresh controllers, wave 149 fires, but wave 150 fires only once EVERY_CYCLE is off.
        assertTrue(leech(new EternalController(main, gate, cfg), 149));
        assertFalse(leech(new EternalController(main, gate, cfg), 150));
        cfg.LEECH.EVERY_CYCLE = false;
        assertTrue(leech(new EternalController(main, gate, cfg), 150));
        c = new EternalController(main, gate, cfg);
        // With ENERGY_LEECH on the hero no key goes out, and the same controller still sends
        // nothing at 150 after the effect is cleared.
        main.hero.effects.add(EffectManager.Effect.ENERGY_LEECH.id);
        assertFalse(leech(c, 150));
        main.hero.effects.clear();
        assertFalse(leech(c, 150));
    }

    @Test
    void empAndIshOnTriggerNpcsAttackingTheHeroNeverTogether() {
        cfg.EMP.KEY = 'e';
        cfg.ISH.KEY = 'i';
        // Both abilities trigger only on the UberKristallon type.
        cfg.EMP.NPC_TYPE_TRIGGER = cfg.ISH.NPC_TYPE_TRIGGER = Set.of(EternalConfig.NpcType.UBER_KRISTALLON);
        EternalController c = new EternalController(main, gate, cfg);
        gate.attacker.target = main.mapManager.entities.npcs.get(0);
        Requests.drain();
        // No key while the target aims elsewhere. Once its shipInfo.target is the hero, two ticks
        // send EMP just once and never ISH with it.
        c.tick(1);
        assertEquals(List.of(), Requests.drain());
        gate.attacker.target.shipInfo.target = main.hero.address;
        c.tick(1);
        c.tick(1);
        assertEquals(List.of("key 'e'"), Requests.drain());
        cfg.EMP.KEY = null;
        // With EMP unset, a new controller sends ISH instead.
        c = new EternalController(main, gate, cfg);
        c.tick(1);
        assertEquals(List.of("key 'i'"), Requests.drain());
    }

    @Test
    void mineAvoidingScorerPenalties() {
        MineAvoidingScorer s = new MineAvoidingScorer(main, new NpcTracker(main), gate);
        // 8200,5000 is 200 from the timed npc at 8000,5000 and 300 from npc 2 at 8200,5300, so npc
        // 2's 600 radius reaches 300 past it, giving -300.
        Location p = new Location(8200, 5000);
        // One timed UberKristallon of two: spots far from timed ships score
        assertEquals(200 * 80, s.scoreLocation(p, null), 1e-6);
        gate.settings.MISCELLANEOUS.TRY_TO_SPLIT_UK = false;
        // Else only the untimed non-target npc's radius depth costs
        assertEquals(-300, s.scoreLocation(p, null), 1e-6);
        // Passing npc 2 as the target exempts it, so nothing else costs and the score is 0.
        assertEquals(0, s.scoreLocation(p, main.mapManager.entities.npcs.get(1)), 1e-6);
        // A mine within 600, times at least 3
        assertEquals(-400 * 100 * 3, s.scoreLocation(new Location(5200, 5000), null), 1e-6);
        // 500,5000 costs (1000-500)*3, scaled by its distance from the center and by 1000;
        // -100,5000 is off the map and loses a further 200000.
        for (Location l : List.of(new Location(500, 5000), new Location(-100, 5000)))
            assertEquals(-(1000 - l.x) * 3 * NavigationController.normalizedDistanceFromCenter(l) * 1000 - (l.x < 0 ? 200_000 : 0),
                    s.scoreLocation(l, null), 1e-3);
    }
}
