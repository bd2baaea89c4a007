/*
 * Tests the skylab builder task against a runner that serves backpage answers from files. run
 * builds the runner, gives the task config c, applies setup and ticks once, returning the request
 * lines with the 32-character reload token masked. serve writes a minimal skylab page of chosen
 * modules and seprom ore into a temp dir. Tests check which GET and POST requests are sent and
 * what the task writes into c.SKYLAB_INFO.
 */
package com.jalsaria.tasks.skylab;

import com.github.manolo8.darkbot.runner.Runner;
import com.jalsaria.PetGear;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

class SkylabBuilderTest {
    /**
     * GET fetches the skylab page. POST buys a robot, and the robot type number follows it.
     */
    static final String GET = "> backpage GET indexInternal.es?action=internalSkylab", POST = "> backpage POST ajax/skylab.php command=buySkylabRobot&type=";
    @TempDir
    Path dir;
    Runner r;
    SkylabBuilder t;
    SkylabConfig c = new SkylabConfig();
    /**
     * Runs after setConfig, so it can edit the SKYLAB_INFO entries that c holds by then. By
     * default it does nothing.
     */
    Consumer<SkylabConfig> setup = x -> {};

    /** The runner serving page and reply on loopback, the task given c (set up after setConfig), one tick: its lines. */
    List<String> run(String page, String reply) throws Exception {
        r = new Runner("""
                {"tickMs":0,"width":21000,"height":13100,"backpage":{"indexInternal.es":"%s","ajax/skylab.php":"%s"}}"""
                .formatted(page, reply));
        t = r.feature("SkylabBuilder");
        t.setConfig(c);
        setup.accept(c);
        r.tick(1);
        // Reload tokens are masked so expected lines need not know their value.
        return r.lines(t).stream().map(s -> s.replaceAll("reloadToken=\\w{32}", "reloadToken=X")).toList();
    }

    /** A page of these modules (name, level, "_inactive" or "") and the seprom ore (have, max), with its reply. */
    List<String> serve(String reply, String ore, String... modules) throws Exception {
        // ore "have,max" puts the have count first and then max inside a maximal_number span. For
        // example, "120,500" yields 120 then a span of 500.
        StringBuilder page = new StringBuilder("<div><span id=\"ore_seprom\">S</span><br />\n " + ore.replace(",", "\n <span class=\"maximal_number\">") + "</span>\n");
        // Modules come in triples of name, level text and level class suffix, where "_inactive"
        // marks an inactive module.
        for (int i = 0; i < modules.length; i += 3)
            page.append("<div onclick=\"Skylab.show('%1$s');\"\"><span class=\"level skylab_font_level%3$s\">%2$s</span>\n<a href=\"indexInternal.es?action=internalSkylab&amp;subaction=upgrade&amp;construction=%1$s&amp;reloadToken=1\">Up</a>\n"
                    .formatted(modules[i], modules[i + 1], modules[i + 2]));
        return run(Files.writeString(dir.resolve("p.html"), page).toString(), Files.writeString(dir.resolve("r.json"), reply).toString());
    }

    SkylabInfo info(String key) { return c.SKYLAB_INFO.get(key); }

    @Test
    void readsPageUpgradesCheckedModuleBuysRobotAndWakesRefinery() throws Exception {
        c.BUY_ROBOTS = c.DISABLE_SEPROM_REFINERY = true;
        // Only the Solar module is marked for upgrade, so solarModule is the one upgrade request
        // expected.
        setup = x -> info("Solar module").upgrade = true;
        List<String> l = run("stubs/scenes/skylab.html", "stubs/scenes/robots.json");
        assertEquals(List.of(GET, GET + "&subaction=upgrade&construction=solarModule&reloadToken=1", POST + "1&construction=prometiumCollector",
                GET + "&subaction=setActive&construction=sepromRefinery&reloadToken=X"), l);
        assertEquals(20, info("Base module").level);
        assertEquals(7, info("Solar module").level);
        assertNotNull(info("Solar module").upgradeTime);
        assertEquals("indexInternal.es?action=internalSkylab&subaction=upgrade&construction=prometiumCollector&reloadToken=1", info("Prometium collector").description);
        assertEquals(2, info("Terbium collector").amount);
        assertEquals(List.of("120", "500", false), List.of(info("Seprom refinery").resources, info("Seprom refinery").info, info("Seprom refinery").hidden));
        // A second tick sends nothing more.
        r.tick(2);
        assertEquals(List.of(), r.lines(t));
    }

    @Test
    void upgradesModulesKeptWithinTheirLevelDiffOfTheSmallestDiffModule() throws Exception {
        setup = x -> {
            x.setAllUpgrade(true);
            // With every module checked and the refinery allowed 11 levels of difference, solar at
            // 15 leaves only base at 3 upgraded. Solar at 3 gets base and solar upgraded, and xeno
            // at 17 and refinery at 18 are left as they are. Lines are sorted because request
            // order is not asserted.
            info("Seprom refinery").levelDiff = 11;
        };
        String base = GET + "&subaction=upgrade&construction=baseModule&reloadToken=1", solar = GET + "&subaction=upgrade&construction=solarModule&reloadToken=1";
        for (String solarLevel : new String[]{"15", "3"}) {
            List<String> l = serve("", "1,2", "baseModule", "3", "", "solarModule", solarLevel, "", "xenoModule", "17", "", "sepromRefinery", "18", "");
            assertEquals(solarLevel.equals("3") ? List.of(GET, base, solar) : List.of(GET, base), l.stream().sorted().toList(), solarLevel);
        }
    }

    @Test
    void sepromRefineryOffWhenFullAndActiveOnWhenNotFullAndInactive() throws Exception {
        c.DISABLE_SEPROM_REFINERY = true;
        // ore (have, max), level class, the request sent
        for (String[] s : new String[][]{{"500,500", "", "setInactive"}, {"500,500", "_inactive", null}, {"120,500", "_inactive", "setActive"}, {"120,500", "", null}}) {
            List<String> l = serve("", s[0], "sepromRefinery", "3", s[1]);
            assertEquals(s[2] == null ? List.of(GET) : List.of(GET, GET + "&subaction=" + s[2] + "&construction=sepromRefinery&reloadToken=X"), l, s[0] + s[1]);
        }
    }

    @Test
    void buysRobotsUntilOnePendsAtMost13Times() throws Exception {
        c.BUY_ROBOTS = c.BUY_URI_ROBOTS = true;
        // An empty "{}" reply yields 13 robot purchases of type 2 plus the page GET, 14 lines in
        // all.
        List<String> l = run("stubs/scenes/skylab.html", Files.writeString(dir.resolve("r.json"), "{}").toString());
        assertEquals(13, l.stream().filter((POST + "2&construction=prometiumCollector")::equals).count());
        assertEquals(14, l.size());
    }

    @Test
    void stopsWithIssueWhenEveryModuleIsAt20() throws Exception {
        c.DISABLE_TASK_ON_FULL = c.BUY_ROBOTS = true;
        // Every PetGear module is served at level 20. Only the page GET is sent, and the issue is
        // raised.
        List<String> l = serve("", "1,2", Arrays.stream(PetGear.values()).flatMap(g -> List.of(g.name, "20", "").stream()).toArray(String[]::new));
        assertEquals(List.of(GET), l);
        assertEquals("All modules on level 20", r.main().featureRegistry.getFeatureDefinition(t).getIssues().getIssues().get(0).title);
    }
}
