/*
 * Checks the Eternal Blacklight module in scenes set outside the gate on 1BL or inside Eternal BL;
 * load returns the gate proxy so a test can set the CPU count and wave. The tests follow the
 * handover to the portal module, pausing after a set wave, and farming keys. They also cover a
 * wave fight with mines, buffs and a rejump, boss formations and repair, berserker radii, target
 * choice, and the NPC-type option texts.
 */
package com.jalsaria.modules.eternal;

import com.github.manolo8.darkbot.core.objects.facades.EternalBlacklightProxy;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.Item;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.FeatureDefinition;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.license.LicenseCheck;
import eu.darkbot.api.extensions.Module;
import eu.darkbot.api.game.items.ItemTimer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EternalGateTest {
    private static final String SCENE = """
            {"tickMs":0,"width":21000,"height":13100,"maps":[{"id":306,"name":"1BL"},{"id":-4,"name":"Eternal BL","gg":true}],
             "hero":{"map":%d,"x":10000,"y":6000,"hp":100000,"maxHp":100000,"shield":100000,"maxShield":100000},%s}""";
    private Runner r;
    private EternalGate g;

    @BeforeEach
    void licence() {
        AuthAPI.getInstance().setDonor(true, "id");
    }

    @AfterEach
    void noLicence() {
        AuthAPI.getInstance().setDonor(false, null);
    }

    /**
     * Sets the module before returning, so a test's changes to the proxy apply from the first
     * tick.
     */
    private EternalBlacklightProxy load(int map, String rest) throws Exception {
        r = new Runner(SCENE.formatted(map, rest));
        r.main().setModule(g = r.feature("EternalGate"));
        return r.main().facadeManager.blacklightGate;
    }

    private List<String> tick() {
        r.tick(1);
        return r.lines(g);
    }

    @Test
    void outsideTheGateHandsOverToThePortalModuleWhichPressesTheCpuKey() throws Exception {
        // With three CPUs outside the gate, the module passes control to EternalPortalModule,
        // which presses CPU_KEY on its own tick.
        load(306, "\"configs\":{\"EternalGate\":{\"CPU_KEY\":\"c\"}}").cpuCount = 3;
        assertTrue(tick().contains("> setModule EternalPortalModule"));
        Module m = r.main().getModule();
        r.tick(2);
        assertEquals(List.of("> key 'c'"), r.lines(m));
        assertEquals("Travelling no portal towards Eternal BL", m.getStatus());
    }

    @Test
    void pausesOutsideAfterAJumpAndPauseWave() throws Exception {
        EternalBlacklightProxy bl = load(-4, "\"configs\":{\"EternalGate\":{\"MISCELLANEOUS\":{\"JUMP_AND_PAUSE\":\"10, 91;x\"}}}");
        // At wave 91, one of the listed waves, the module announces that it will leave before the
        // next wave, and it stops the bot once the hero is on 1BL.
        bl.currentWave = 91;
        bl.cpuCount = 5;
        tick();
        assertTrue(g.status().endsWith("will jump-out before next wave"));
        r.main().hero.map = r.main().starManager.byId(306);
        assertTrue(tick().contains("> setRunning false"));
        assertEquals("Kekka 1.0.0 | Paused cause reached given wave [10, 91]", g.stoppedStatus());
    }

    @Test
    void farmsKeysWithLootAndCollectWhileCpusAreBelowFarmKeysTo() throws Exception {
        EternalBlacklightProxy bl = load(306, """
                "host":{"config":{"GENERAL":{"WORKING_MAP":306}}},"boxes":[{"id":9,"type":"BOX","x":10100,"y":6000}]""");
        // With no CPUs set, the box near the hero on the working map is collected; four CPUs still
        // farm, while five end farming.
        assertTrue(tick().contains("> select Box BOX #9"));
        bl.cpuCount = 4;
        assertTrue(tick().contains("> select Box BOX #9"));
        bl.cpuCount = 5;
        assertTrue(tick().contains("> setModule EternalPortalModule"));
    }

    @Test
    void fightsTheWaveAvoidingMinesThenCollectsAndRejumpsAfterAMinesWave() throws Exception {
        load(-4, """
                "npcs":[{"id":5,"name":"-=[ Uber Protegit ]=-","x":11000,"y":6000,"info":{"radius":560,"priority":1}},
                 {"id":6,"name":"-=[ UberKristallon ]=-","x":12500,"y":7000,"target":"hero","info":{"radius":600}}],
                "mines":[{"id":7,"x":12000,"y":6650}],"boxes":[{"id":9,"type":"BOX","x":10100,"y":6000,"removed":true},{"id":10,"type":"BOX","x":12000,"y":6000,"removed":true}],
                "portals":[{"id":50,"x":10050,"y":6000,"to":306},{"id":51,"x":3000,"y":3000,"to":-4}],
                "configs":{"EternalGate":{"REJUMP_AFTER_MINES_WAVE":true,"COLLECT_AFTER_WAVE":true,"COLLECT_RADIUS":0,"SOLACE":{"KEY":"s"},"LEECH":{"KEY":"l","START_USING_AT_WAVE":18},
                 "EMP":{"KEY":"e","NPC_TYPE_TRIGGER":["UBER_KRISTALLON"],"HEALTH_BELOW":1}}}""").currentWave = 120;
        var portals = r.main().mapManager.entities.portals;
        // Portal #50 back to 1BL is taken out during the fight and put back after it.
        var out = portals.remove(0);
        r.main().hero.health.hp = 60_000;
        List<String> l = tick();
        // One tick at wave 120 and 60% hull presses leech and solace, steps aside from the mine,
        // and targets the Kristallon, which is aiming at the hero, over the Protegit.
        assertTrue(l.containsAll(List.of("> key 'l'", "> key 's'", "> move 11932,6805", "> select Npc -=[ UberKristallon ]=- #6")), l.toString());
        // The next tick fires EMP, because the Kristallon's type is set as the trigger.
        assertTrue(tick().contains("> key 'e'"));
        r.main().mapManager.entities.npcs.clear();
        var boxes = r.main().mapManager.entities.boxes;
        boxes.forEach(b -> b.removed = false);
        // after the wave every box is collected, whatever the fight's radius
        assertTrue(tick().contains("> select Box BOX #9"));
        portals.add(out);
        // With the exit back, box #10 at 12000,6000 is still sought before leaving.
        assertTrue(tick().contains("> move 12000,6000"));
        boxes.get(1).removed = true;
        r.main().hero.drive.lastMoved = 0;
        // Once the last box is gone, the module rejumps through #50, since a mines wave was
        // fought.
        assertTrue(tick().contains("> jump portal Eternal BL -> 1BL (#50)"));
    }

    @Test
    void bossFormationsVeteranConfigOrcusAndComboRepair() throws Exception {
        load(-4, """
                "host":{"facadeManager":{"blacklightGate":{"activeBoosters":[{"category":"damage","percentage":50}]}},"guiManager":{"pet":{"gears":[10]}}},
                "npcs":[{"id":5,"name":"-=[ Strokelight ]=-","x":10800,"y":6000,"hp":250000,"maxHp":1000000,"info":{"radius":600}}],
                "items":[{"id":"drone_formation_f-veteran","category":"DRONE_FORMATIONS","slot":4},
                 {"id":"ability_orcus_assimilate","category":"SHIP_ABILITIES","slot":5}],
                "configs":{"EternalGate":{"PET":{"REPAIR":true},"BOSS":{"BOSS_CONFIG":"AUTOMATIC","BAT":"b","VETERAN_CONFIG_TYPE":"SECOND","USE_VETERAN_HP":100000}}}""");
        // With USE_VETERAN_HP at 100000 the boss gets config 1 and the bat formation b.
        assertTrue(tick().contains("> mode config=1 formation=b"));
        g.settings.BOSS.USE_VETERAN_HP = 200_000;
        // At 200000 the veteran formation on slot 4 is used: its key is pressed and config 2 is
        // chosen, as VETERAN_CONFIG_TYPE SECOND asks.
        assertTrue(tick().containsAll(List.of("> key '4'", "> mode config=2 formation=4")));
        // The Orcus ability on slot 5 is used next.
        assertTrue(tick().contains("> key '5'"));
        var health = r.main().hero.health;
        health.maxHp = 400_000;
        health.hpIncreasedAt = System.currentTimeMillis();
        // At a hull of 100000 of 400000 that has just been raised, pet repair switches the pet to
        // gear 10 and enables it.
        assertTrue(tick().containsAll(List.of("> pet gear 10", "> pet enabled")));
    }

    @Test
    void berserkerTableFromTheNpcTableAndItsRadiusChoice() throws Exception {
        // As on a fresh start: no licence check has passed yet.
        AuthAPI.getInstance().setDonor(false, null);
        LicenseCheck.verify(new FeatureDefinition<>("", null));
        AuthAPI.getInstance().setDonor(true, "id");
        load(-4, """
                "npcs":[{"id":6,"name":"Alien EBG3","x":11000,"y":6000,"info":{"radius":450,"mapList":[460]}}],
                "items":[{"id":"ability_berserker_rvg","category":"SHIP_ABILITIES","activated":true,"availableIn":3000}],
                "configs":{"EternalGate":{"BERSERKER_MODE":{"ENABLED":true}}}""").currentWave = 120;
        Location npc = new Location(11000, 6000), dest = r.main().hero.drive.destination;
        tick();
        // The NPC-table entry "Alien EBG3" yields a berserker entry keyed "Alien".
        BerserkerModeInfo info = g.settings.BERSERKER_MODE.BERSERKER_ALIENS_INFO.get("Alien");
        // Before any wave setting applies, the hero keeps the NPC-table radius of 450.
        assertEquals(450, dest.distance(npc), 1);
        info.ABILITY_RADIUS_WAVE = 100;
        assertTrue(tick().contains("> draw text 'Berserker Mode: ON | Alien | using ability radius for 2000.0' at 5,40 LEFT"));
        // ABILITY_RADIUS_WAVE 100 is below wave 120, so the ability radius applies and the hero
        // moves out to 570.
        assertEquals(570, dest.distance(npc), 1);
        var item = r.main().facadeManager.slotBars.categoryBar.get(CategoryBar.CategoryType.SHIP_ABILITIES).items.get(0);
        item.availableIn = 900;
        tick();
        // With the ability 900 from ready, the distance becomes 1200.
        assertEquals(1200, dest.distance(npc), 1);
        info.NON_ABILITY_RADIUS_WAVE = 121;
        tick();
        // NON_ABILITY_RADIUS_WAVE 121 is above wave 120, so the NPC-table radius returns.
        assertEquals(450, dest.distance(npc), 1);
        item.availableIn = 0;
        assertTrue(tick().contains("> use item ability_berserker_rvg"));
        // A client that reports no timer for an ability on cooldown.
        var timerless = new Item() {
            @Override public ItemTimer getTimer() { return null; }
        };
        timerless.id = item.id;
        timerless.availableIn = 900;
        r.main().facadeManager.slotBars.categoryBar.get(CategoryBar.CategoryType.SHIP_ABILITIES).items.set(0, timerless);
        // With no timer and availableIn at 900, the module falls back to the NPC-table radius.
        assertTrue(tick().contains("> draw text 'Berserker Mode: ON | Alien | using npc-table radius' at 5,40 LEFT"));
    }

    @Test
    void targetsByPriorityThenDistanceLockDifferenceAndCrowd() throws Exception {
        load(-4, """
                "npcs":[{"id":1,"name":"A","x":12000,"y":6000},{"id":2,"name":"B","x":10000,"y":8050},
                 {"id":3,"name":"C Abide I","x":8100,"y":6000},{"id":4,"name":"D","x":10000,"y":3000,"info":{"priority":-1}}]""");
        var npcs = r.main().mapManager.entities.npcs;
        tick();
        // D's priority of -1 beats the others, even though D is the farthest at 3000 from the
        // hero.
        assertEquals("D", g.attacker.target.playerInfo.username);
        npcs.remove(3);
        tick();
        // With D gone, A at 2000 is taken over C at 1900.
        assertEquals("A", g.attacker.target.playerInfo.username);
        g.attacker.target = npcs.get(1);
        tick();
        // Held as the target, B at 2050 stays, because being 50 farther than A is not enough to
        // switch.
        assertEquals("B", g.attacker.target.playerInfo.username);
        g.attacker.target = null;
        npcs.get(1).locationInfo.now.set(10000, 8030);
        npcs.get(2).locationInfo.now.set(10000, 8130);
        // With C 100 from it, B at 2030 wins over A at 2000.
        tick();
        assertEquals("B", g.attacker.target.playerInfo.username);
    }

    @Test
    void npcTypeOptionTextsMapBack() {
        var o = new EternalConfig.NpcTypeOptions();
        // Every type's text must map back to that same type, so no two types may share a text.
        for (EternalConfig.NpcType t : EternalConfig.NpcType.values()) assertEquals(t, o.getValue(o.getText(t)));
    }
}
