/*
 * Drives the follow module through scripted runner scenes and checks what it shows from outside:
 * its status text and the request lines it emits each tick. load sets the donor licence and builds
 * a scene with the hero on map 1-1 and the tagged master ship Boss beside it. Each test then edits
 * settings or scene entities between ticks. ticks gathers the lines of several consecutive ticks,
 * and dropLicence resets the licence held by the AuthAPI singleton so a licence set by one test
 * does not reach the next.
 */
package com.jalsaria.modules.follow;

import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.runner.Runner;
import com.github.manolo8.darkbot.utils.AuthAPI;
import com.jalsaria.FollowFlags.DefendFlag;
import com.jalsaria.FollowFlags.FollowFlag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FollowModuleTest {
    /**
     * Shown while the licence is unconfirmed, which includes right after load and before any tick,
     * even with a licence.
     */
    static final String DONOR = "Kekka-Donor feature only. Support the development of kekka by donating";
    /**
     * Only a JSON fragment: player infos 5 and 6, a FOLLOW_TAG holding player 5, and an unclosed
     * ships array starting with ship 5 "Boss". Callers append or replace text to close the array
     * and add other entities.
     */
    static final String MASTER = """
            "host":{"config":{"PLAYER_INFOS":{"5":{"userId":5},"6":{"userId":6}}}},
            "configs":{"FollowModule":{"FOLLOW_TAG":{"players":[5]}}},
            "ships":[{"id":5,"name":"Boss","x":1300,"y":1000}""";
    Runner r;
    FollowModule m;

    @AfterEach
    void dropLicence() {
        AuthAPI.getInstance().setDonor(false, null);
    }

    /**
     * Each call replaces r and m. The donor id is non-null only when licensed.
     */
    void load(boolean licence, String scene) throws Exception {
        AuthAPI.getInstance().setDonor(licence, licence ? "id" : null);
        r = new Runner("""
                {"tickMs":0,"width":21000,"height":13500,"maps":[{"id":1,"name":"1-1"},{"id":2,"name":"1-2"}],
                 "hero":{"id":1,"map":1,"x":1000,"y":1000,"hp":100000,"maxHp":100000,"maxShield":100000},""" + scene + "}");
        m = r.feature("FollowModule");
        r.main().setModule(m);
    }

    /** Requests of the module over n ticks; the first tick may still wait for the licence check. */
    List<String> ticks(int n) {
        List<String> l = new ArrayList<>();
        for (int t = 1; t <= n; t++) {
            r.tick(t);
            l.addAll(r.lines(m));
        }
        return l;
    }

    List<String> keys(List<String> lines) {
        return lines.stream().filter(s -> s.startsWith("> key")).toList();
    }

    @Test
    void defendsTaggedMasterInMasterFormation() throws Exception {
        // Replacing "1000}" gives Boss formation 16 and target 100 and closes the ships array. The
        // NPC attacking Boss and a drone formation item in slot 7 follow it.
        load(true, MASTER.replace("1000}", "1000,\"formationId\":16,\"target\":\"100\"}],") + """
                "npcs":[{"id":100,"name":"Streuner","x":1600,"y":1100,"hp":1000,"maxHp":1000,"target":"5"}],
                "items":[{"id":"drone_formation_f-veteran","category":"DRONE_FORMATIONS","slot":7}]""");
        m.settings.MISCELLANEOUS.COPY_MASTER_FORMATIONS = true;
        assertEquals(DONOR, m.getStatus());
        List<String> l = ticks(3);
        // Expected: the master's formation copied through slot 7, the NPC attacking the master
        // selected, and key '1' pressed.
        assertTrue(l.containsAll(List.of("> mode config=1 formation=7", "> select Npc Streuner #100", "> key '1'")), l.toString());
        assertEquals("Following PlayerTag | Following: Boss | Attacking", m.getStatus());
    }

    @Test
    void withoutLicenceOnlyTheDonorMessage() throws Exception {
        // Ship 9 targets the hero, so only the missing licence keeps the module from acting.
        load(false, MASTER + ",{\"id\":9,\"x\":1200,\"y\":1000,\"target\":\"hero\"}]");
        assertEquals(DONOR, m.getStatus());
        // The first tick is discarded because it may still be waiting on the licence check. Only
        // the second tick must be empty.
        ticks(1);
        assertEquals(List.of(), ticks(1));
        assertEquals(DONOR, m.getStatus());
        assertEquals("Kekka donor only", r.main().featureRegistry.getFeatureDefinition(m).getIssues().getIssues().get(0).title);
    }

    @Test
    void chooseModeOrder() throws Exception {
        // Tags players 5 and 6 and sets FOLLOW_ID 7. The group has 6 at 3000,3000 on map 1, 7 on
        // map 1, and leader 8 on map 2, and ship 7 is added near the hero. Each later step removes
        // one source to expose the next mode in the order.
        load(true, MASTER.replace("[5]}", "[5,6]},\"FOLLOW_ID\":7").replace("}}},", """
                }},"guiManager":{"group":{"group":{"members":[{"id":6,"mapId":1,"location":{"x":3000,"y":3000}},
                {"id":7,"mapId":1},{"id":8,"mapId":2,"isLeader":true}]}}}},""") + ",{\"id\":7,\"x\":1400,\"y\":1000}]");
        ticks(1);
        assertMode("Following PlayerTag", false);
        m.settings.FOLLOW_FLAGS.add(FollowFlag.PRIORITIZE_GROUP_MASTER);
        // The group leader 8 is on map 2, hence the travel through MapModule.
        assertMode("Following Group Master", true);
        m.settings.FOLLOW_FLAGS.remove(FollowFlag.PRIORITIZE_GROUP_MASTER);
        m.settings.FOLLOW_TAG.players.remove(5);
        // With 5 untagged, the tagged group member 6 becomes the one followed.
        assertMode("PlayerTag in Group", false);
        // Out of view, with its location still unknown.
        r.main().guiManager.group.group.members.get(0).location.set(0, 0);
        // No request line containing "!" is expected while member 6 sits at 0,0.
        assertFalse(ticks(1).toString().contains("!"));
        assertMode("PlayerTag in Group", false);
        // With FOLLOW_TAG null, member 7 chosen by FOLLOW_ID comes next.
        m.settings.FOLLOW_TAG = null;
        assertMode("ID in Group", false);
        r.main().guiManager.group.group.members.removeIf(g -> g.id == 7);
        assertMode("Following Group Master", true);
        r.main().guiManager.group.group.members.clear();
        // With no group left, ship 7 matched by FOLLOW_ID is followed on this map.
        assertMode("Following ID", false);
        m.settings.FOLLOW_ID = 0;
        // With nothing to follow, SHOULD_WAIT decides between waiting in safety and looting.
        assertMode("Waiting in safety", false);
        m.settings.MAP.SHOULD_WAIT = false;
        assertMode("Using Loot&Collect", false);
    }

    /** One tick: the mode shown, and whether it went to travel to the master's map. */
    void assertMode(String mode, boolean travels) {
        List<String> l = ticks(1);
        assertTrue(m.getStatus().startsWith(mode), m.getStatus());
        assertEquals(travels, l.contains("> setModule MapModule"), l.toString());
        // A travel swaps in MapModule, so the follow module is set back before the next check.
        r.main().setModule(m);
    }

    @Test
    void findNextTargetPriorities() throws Exception {
        // In this scene ship C (#9) attacks the hero, ship B (#8) and NPC A attack the master, and
        // station #20 is the master's own target.
        String all = "DEFEND_FROM_ALIENS,DEFEND_MASTER,DEFEND_YOURSELF,PRIORITIZE_DEFEND_MASTER";
        // PRIORITIZE_DEFEND_YOURSELF puts C first. Without it, PRIORITIZE_DEFEND_MASTER puts B
        // first. Without either priority, the master's target station wins. With no master target
        // and no DEFEND_YOURSELF, B is chosen over NPC A.
        assertEquals("> select Ship C #9", target("20", all + ",PRIORITIZE_DEFEND_YOURSELF"));
        assertEquals("> select Ship B #8", target("20", all));
        assertEquals("> select BattleStation #20", target("20", "DEFEND_FROM_ALIENS,DEFEND_MASTER,DEFEND_YOURSELF"));
        assertEquals("> select Ship B #8", target(null, "DEFEND_FROM_ALIENS,DEFEND_MASTER"));
    }

    /** The first target selected with the master's target and these attack flags. */
    String target(String masterTarget, String flags) throws Exception {
        // A null masterTarget is concatenated as the text null, giving the JSON literal
        // "target":null rather than a quoted string.
        load(true, MASTER.replace("1000}", "1000,\"target\":" + (masterTarget == null ? null : '"' + masterTarget + '"') + "},") + """
                {"id":8,"name":"B","x":1500,"y":1000,"target":"5"},{"id":9,"name":"C","x":1500,"y":900,"target":"hero"}],
                "npcs":[{"id":100,"name":"A","x":1400,"y":1100,"target":"5"}],"stations":[{"id":20,"x":1700,"y":1000}]""");
        m.settings.ATTACK_FLAGS.clear();
        for (String f : flags.split(",")) m.settings.ATTACK_FLAGS.add(DefendFlag.valueOf(f));
        // Two ticks, since the first may still wait on the licence check.
        return ticks(2).stream().filter(s -> s.startsWith("> select")).findFirst().orElse(null);
    }

    @Test
    void npcAttackIsRememberedFor1200ms() throws Exception {
        // NPC 100 attacks Boss, and only DEFEND_FROM_ALIENS is set.
        load(true, MASTER + "],\"npcs\":[{\"id\":100,\"x\":1400,\"y\":1100,\"target\":\"5\"}]");
        m.settings.ATTACK_FLAGS = EnumSet.of(DefendFlag.DEFEND_FROM_ALIENS);
        ticks(2);
        // Clearing the NPC's target ends its attack. The status must still end in Attacking on the
        // next tick, and show Idle only after 1250 ms, past the 1200 ms window.
        r.main().mapManager.entities.npcs.get(0).shipInfo.target = 0;
        ticks(1);
        assertTrue(m.getStatus().endsWith("Attacking"), m.getStatus());
        Thread.sleep(1250);
        ticks(1);
        assertTrue(m.getStatus().endsWith("Idle"), m.getStatus());
    }

    @Test
    void collectsWhileAttackingOnlyWithCollectEvenIfAttacking() throws Exception {
        for (boolean onAttacking : new boolean[]{false, true}) {
            // Box collection is enabled by inserting it before PLAYER_INFOS. The box starts
            // removed, so the first two ticks only see the NPC.
            load(true, MASTER.replace("\"PLAYER_INFOS\"", "\"COLLECT\":{\"BOX_INFOS\":{\"BOX\":{\"collect\":true}}},\"PLAYER_INFOS\"") + """
                    ],"npcs":[{"id":100,"name":"A","x":1400,"y":1100,"target":"5"}],"boxes":[{"id":30,"type":"BOX","x":1100,"y":1000,"removed":true}]""");
            m.settings.ATTACK_FLAGS = EnumSet.of(DefendFlag.DEFEND_FROM_ALIENS);
            m.settings.COLLECTOR.ENABLED = true;
            m.settings.COLLECTOR.COLLECT_ON_ATTACKING = onAttacking;
            assertTrue(ticks(2).contains("> select Npc A #100"));
            // The box appears while the NPC is targeted, so only COLLECT_ON_ATTACKING decides
            // whether it gets selected.
            r.main().mapManager.entities.boxes.get(0).removed = false;
            List<String> l = ticks(1);
            assertEquals(onAttacking, l.contains("> select Box BOX #30"), l.toString());
        }
    }

    @Test
    void ammoChoice() throws Exception {
        // RSB enabled gives key 3 (its slot). SAB instead gives key 2. With both off and PIB on,
        // key 4 (the PIB slot) is expected. With none of them, PLAYER_ATTACK_KEY 8 is used, and
        // with no hotkey, key 1.
        assertEquals("> key '3'", attackKey(true, true, true, '8'));
        assertEquals("> key '2'", attackKey(false, true, true, '8'));
        assertEquals("> key '4'", attackKey(false, false, true, '8'));
        assertEquals("> key '8'", attackKey(false, false, false, '8'));
        assertEquals("> key '1'", attackKey(false, false, false, null));
    }

    /** The first key pressed at a player attacking the hero, with RSB, SAB, PIB and the player key as given. */
    String attackKey(boolean rsb, boolean sab, boolean pib, Character hotkey) throws Exception {
        // Ship 9 attacks the hero with 20000 shield, with RSB in slot 3 and PIB in slot 4.
        load(true, MASTER + """
                ,{"id":9,"x":1400,"y":1100,"shield":20000,"target":"hero"}],
                "items":[{"id":"ammunition_laser_rsb-75","category":"LASERS","slot":3,"activatable":true},
                {"id":"ammunition_laser_pib-100","category":"LASERS","slot":4}]""");
        var loot = r.main().config.LOOT;
        loot.RSB.ENABLED = rsb;
        loot.SAB.ENABLED = sab;
        m.settings.MISCELLANEOUS.USE_RSB_ON_PLAYERS = true;
        m.settings.MISCELLANEOUS.USE_PIB_ON_PLAYERS = pib;
        m.settings.MISCELLANEOUS.PLAYER_ATTACK_KEY = hotkey;
        return keys(ticks(3)).get(0);
    }

    @Test
    void lifeSaverItemOrder() throws Exception {
        // With ISH: anti-Z1, Orcus, then ISH in slot 4. Without ISH, EMP in slot 5 comes third.
        // With a foe that has no target, or a hero not just hurt, only anti-Z1 is used.
        assertEquals(List.of("> key '2'", "> key '3'", "> key '4'"), lifeSaverKeys(true, "\"hero\"", true));
        assertEquals(List.of("> key '2'", "> key '3'", "> key '5'"), lifeSaverKeys(false, "\"hero\"", true));
        assertEquals(List.of("> key '2'"), lifeSaverKeys(true, null, true));
        assertEquals(List.of("> key '2'"), lifeSaverKeys(true, "\"hero\"", false));
    }

    /** Items used while infected at half hp, with or without ISH, the foe targeting that, hurt or not. */
    List<String> lifeSaverKeys(boolean ish, String foeTarget, boolean hurt) throws Exception {
        load(true, MASTER + ",{\"id\":9,\"x\":1400,\"y\":1100,\"target\":" + foeTarget + "}]," + """
                "items":[{"id":"equipment_extra_cpu_anti-z1","category":"CPUS","slot":2},
                {"id":"ability_orcus_assimilate","category":"SHIP_ABILITIES","slot":3},
                {"id":"equipment_extra_cpu_ish-01","category":"SPECIAL_ITEMS","slot":4},
                {"id":"ammunition_specialammo_emp-01","category":"SPECIAL_ITEMS","slot":5}]""");
        var ls = m.settings.LIFE_SAVER;
        // The chained assignment sets all three thresholds to 0.9, above the hero's 50000 of
        // 100000 hp.
        ls.USE_ORCUS_ABILITY_AT = ls.USE_ISH_AT = ls.USE_EMP_AT = 0.9;
        m.settings.MISCELLANEOUS.USE_ANTI_Z1 = true;
        var hero = r.main().hero;
        hero.health.hp = 50000;
        // hpDecreasedAt at the current time marks the hero as just hurt.
        if (hurt) hero.health.hpDecreasedAt = System.currentTimeMillis();
        hero.effects.add(EffectManager.Effect.INFECTION.id);
        // Removing the first SPECIAL_ITEMS entry drops ISH from slot 4, leaving EMP in slot 5.
        if (!ish) r.main().facadeManager.slotBars.categoryBar.get(CategoryBar.CategoryType.SPECIAL_ITEMS).items.remove(0);
        // Key '1' presses are filtered out, leaving only the item keys in the order used.
        return keys(ticks(3)).stream().filter(k -> !k.equals("> key '1'")).toList();
    }

    @Test
    void followsThroughThePortalItLastSawNearTheMaster() throws Exception {
        // Boss gets speed 300 and the ships array is closed. Portal 50 at 1100,1000, close to the
        // master, leads to map 2.
        load(true, MASTER.replace("1000}", "1000,\"speed\":300}],") + "\"portals\":[{\"id\":50,\"x\":1100,\"y\":1000,\"to\":2}]");
        m.settings.MISCELLANEOUS.FOLLOW_MASTER_MAP = true;
        ticks(2);
        // Taking the master out of the ship list and marking it removed makes it vanish. The
        // module must then jump portal #50 to 1-2, but not once FOLLOW_MASTER_MAP is off.
        Ship master = r.main().mapManager.entities.ships.remove(0);
        master.removed = true;
        assertTrue(ticks(1).contains("> jump portal 1-1 -> 1-2 (#50)"));
        m.settings.MISCELLANEOUS.FOLLOW_MASTER_MAP = false;
        assertFalse(ticks(1).toString().contains("jump"));
    }
}
