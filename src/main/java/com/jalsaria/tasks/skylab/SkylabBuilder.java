/*
 * Scrapes the Skylab backpage every UPDATE_DELAY minutes and parses module levels, timers, upgrade
 * links, ore figures and pending robot counts into the SKYLAB_INFO map. It then requests upgrades
 * for eligible checked modules, can buy collector robots, and can switch the Seprom refinery on or
 * off. Every page request goes through fetchPage, which parses the returned HTML again, so each
 * upgrade or toggle also refreshes the map. tick asks each entry to update its upgrade time and
 * sends the keys that changed to keySaver. setConfig and install must both run before tick, which
 * relies on config, backpage and featureDefinition.
 */
package com.jalsaria.tasks.skylab;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.backpage.BackpageManager;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.itf.InstructionProvider;
import com.github.manolo8.darkbot.core.itf.Task;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.extensions.features.FeatureDefinition;
import com.github.manolo8.darkbot.extensions.plugins.PluginIssue;
import com.github.manolo8.darkbot.utils.IOUtils;
import com.jalsaria.PetGear;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@Feature(name = "Skylab Builder", description = "Upgrades skylab modules")
public class SkylabBuilder implements Configurable<SkylabConfig>, InstructionProvider, Task {
    /**
     * Group 1 is the full upgrade href, which becomes a module's description, and group 2 is the
     * construction value up to the next ampersand.
     */
    private static final Pattern upgradeLinkPattern = Pattern.compile("href=\"(.*subaction=upgrade.*construction=([^&]+).*)\"");
    /**
     * Group 1 is the module name and group 3, the third number, is passed to setEndTime.
     */
    private static final Pattern moduleLevelPattern = Pattern.compile("'(\\w+)'.\\s+(\\d+).\\s+(\\d+)");
    /**
     * Group 1 is the module name, group 2 is present when the level marker is inactive, and group
     * 3 is the level digits.
     */
    private static final Pattern levelPattern = Pattern.compile("'(\\w+)'.;\"\">[\\s\\S]+?level skylab_font_level(_inactive)?\">(\\d+)");
    private static final Pattern oreLinkPattern = Pattern.compile("\"ore_(\\w+)\".*</span><br />\\s+(.+)");
    /**
     * Group 1 is the ore name, group 2 the amount stored and group 3 the maximal_number value.
     */
    private static final Pattern oreMaxPattern = Pattern.compile("\"ore_(\\w+)\".*</span><br />\\s+(.+)[^*]*?maximal_number\">(.*)<", Pattern.MULTILINE);
    private static final Pattern pendingRobotsPattern = Pattern.compile("(\\w+)_skylabPendingRobots.>(\\d+)<");
    private static final Pattern pendingRobotsJsonPattern = Pattern.compile("\"pendingRobots\":(\\d+)");

    private static final String SKYLAB_PAGE = "indexInternal.es?action=internalSkylab";

    private BackpageManager backpage;
    private SkylabConfig config;
    private long lastCheckTime;
    private FeatureDefinition<SkylabBuilder> featureDefinition;
    /**
     * Set once every module has reached level 20 and DISABLE_TASK_ON_FULL is on. From then on tick
     * returns immediately, and nothing in this class clears it.
     */
    private boolean disabled;

    @Override
    public String instructions() {
        return "Skylab builder will try to build only checked modules.\n" +
                "Set `Delay between checks in min` option as you please(default is 5 minutes)\n" +
                "Will try to build modules in order.";
    }

    @Override
    public void setConfig(SkylabConfig config) {
        this.config = config;
        // Keeps only the keys that match a PetGear value, then creates any missing entry with that
        // gear's levelDiff. Every entry's name is set from its gear on each call.
        config.SKYLAB_INFO.keySet().retainAll(Arrays.stream(PetGear.values()).map(PetGear::toString).collect(Collectors.toSet()));
        Arrays.stream(PetGear.values()).forEach(gear -> config.SKYLAB_INFO.computeIfAbsent(gear.toString(), name -> new SkylabInfo(gear.levelDiff)).setName(gear.name));
        if (config.RESET_ON_RESTART) config.setAllUpgrade(false);
    }

    @Override
    public void install(Main main) {
        this.backpage = main.backpage;
        this.featureDefinition = main.featureRegistry.getFeatureDefinition(this);
    }

    @Override
    public void tick() {
        if (disabled) return;

        // With the default UPDATE_DELAY of 5 the interval is 300000 ms. Because lastCheckTime
        // starts at 0, the first tick always checks.
        if (lastCheckTime < System.currentTimeMillis() - config.UPDATE_DELAY * 60000) {
            checkModules();
        }

        config.SKYLAB_INFO.entrySet().stream().filter(e -> e.getValue().updateUpgradeTime())
                .forEach(e -> config.keySaver.send(e.getKey()));
    }

    private void checkModules() {
        // Fetching and parsing first makes level, levelDiff and description current before
        // eligibility is computed.
        fetchPage("Error in init modules", SKYLAB_PAGE, 1000);

        // -934916 marks that no module below level 20 was found
        SkylabInfo smallest = config.SKYLAB_INFO.values().stream()
                .filter(info -> info.level < 20)
                .min(Comparator.comparingInt(o -> o.levelDiff))
                .orElse(null);
        int smallestDiff = smallest == null ? -934916 : smallest.levelDiff;

        if (config.DISABLE_TASK_ON_FULL && smallestDiff == -934916) {
            disabled = true;
            featureDefinition.getIssues().add("All modules on level 20",
                    "You have all modules on level 20, task will stop working.",
                    PluginIssue.Level.ERROR);
            return;
        }

        config.SKYLAB_INFO.values().stream()
                .filter(info -> info.level < 20)
                .filter(info -> info.level < smallest.level - (smallestDiff - info.levelDiff) || smallestDiff == info.levelDiff)
                .filter(info -> info.upgrade && info.description != null)
                .forEachOrdered(this::upgradeModule);

        if (config.BUY_ROBOTS) buyCollectorRobots();

        // The first entry whose name contains "seprom", in HashMap order.
        SkylabInfo info = config.SKYLAB_INFO.values().stream().filter(info1 -> info1.name.contains("seprom")).findFirst().orElse(null);

        if (config.DISABLE_SEPROM_REFINERY && info != null){
            String endpoint = null;
            // Equal resources and info means the stored ore has reached its maximum. In that case
            // setInactive is sent only while hidden is true, which the parser sets when the level
            // markup lacks "inactive"; otherwise setActive is sent while hidden is false.
            if (info.resources.equals(info.info)) {
                if (info.hidden) endpoint = "setInactive";
            } else if (!info.hidden) {
                endpoint = "setActive";
            }

            if (endpoint != null) {
                // The reloadToken is a random UUID with its dashes removed, so it is 32 hex
                // characters.
                fetchPage("Exception in deactivating seprom refinery.", SKYLAB_PAGE + "&subaction=" + endpoint + "&construction=sepromRefinery&reloadToken=" + UUID.randomUUID().toString().replaceAll("-", ""), 1500);
            }
        }

        // Reached even when a request fails, because fetchPage catches every exception. Only the
        // disable branch skips it.
        lastCheckTime = System.currentTimeMillis();
    }

    private void upgradeModule(SkylabInfo info) {
        fetchPage("Error in upgrading " + info.name, info.description, 2000);
    }

    private void fetchPage(String errorMsg, String url, int timeout) {
        // Any failure, whether connecting, reading or parsing, is printed and swallowed, so the
        // caller carries on with the previous map values.
        try (InputStream is = backpage.getConnection(url, timeout).getInputStream()) {
            parseSkylabPage(IOUtils.read(is));
        } catch (Exception e) {
            System.out.println(errorMsg);
            e.printStackTrace();
        }
    }

    private void buyCollectorRobots() {
        this.config.SKYLAB_INFO.values().stream()
                .filter(s -> s.containsName("Collector"))
                .filter(s -> s.amount == 0)
                .forEach(s -> {
                    int i = 0;
                    // Up to 13 purchase attempts per collector whose amount is 0, stopping as soon
                    // as a response sets amount to a non-zero value.
                    while (s.amount == 0 && 13 > i++) {
                        buyRobot(s);
                    }
                });
    }

    private void buyRobot(SkylabInfo info) {
        try {
            // The request body is written by hand, so setDoOutput must come before
            // getOutputStream.
            HttpURLConnection con = backpage.getConnection("ajax/skylab.php", 100);
            con.setDoOutput(true);
            con.getOutputStream().write(buildRobotRequestBody(info));
            con.getOutputStream().flush();
            con.getOutputStream().close();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                // The first pendingRobots number in the JSON reply becomes amount. Without a match
                // amount stays 0 and the loop tries again.
                reader.lines()
                        .map(pendingRobotsJsonPattern::matcher)
                        .filter(Matcher::find)
                        .map(m -> Integer.parseInt(m.group(1)))
                        .findFirst()
                        .ifPresent(k -> info.amount = k);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] buildRobotRequestBody(SkylabInfo info) {
        // Type 2 requests uridium robots and type 1 credit robots, as the BUY_URI_ROBOTS option
        // label describes.
        return ("command=buySkylabRobot&type=" + (config.BUY_URI_ROBOTS ? 2 : 1) + "&construction=" + info.name).getBytes(StandardCharsets.UTF_8);
    }

    private void parseSkylabPage(String page) {
        Matcher moduleLevelMatcher = moduleLevelPattern.matcher(page);
        Matcher levelMatcher = levelPattern.matcher(page);
        Matcher upgradeLinkMatcher = upgradeLinkPattern.matcher(page);
        Matcher oreMaxMatcher = oreMaxPattern.matcher(page);
        Matcher pendingRobotsMatcher = pendingRobotsPattern.matcher(page);

        // Every entry is reset before matching, so each parse builds the values from the page just
        // read.
        config.SKYLAB_INFO.values().forEach(SkylabInfo::reset);

        while (moduleLevelMatcher.find()) {
            for (SkylabInfo info : config.SKYLAB_INFO.values()) {
                // Each match is applied to every entry whose name matches, so one page match can
                // update several entries.
                if (info.matchesName(moduleLevelMatcher.group(1))) info.setEndTime(moduleLevelMatcher.group(3));
            }
        }

        while (levelMatcher.find()) {
            for (SkylabInfo info : config.SKYLAB_INFO.values()) {
                if (info.matchesName(levelMatcher.group(1))) {
                    info.setLevel(levelMatcher.group(3));
                    // hidden is true when the matched markup does not contain "inactive".
                    info.hidden = !levelMatcher.group().contains("inactive");
                }
            }
        }

        while (upgradeLinkMatcher.find()) {
            for (SkylabInfo info : config.SKYLAB_INFO.values()) {
                if (info.matchesName(upgradeLinkMatcher.group(2))) info.setDescription(upgradeLinkMatcher.group(1));
            }
        }

        while (oreMaxMatcher.find()) {
            for (SkylabInfo info : config.SKYLAB_INFO.values()) {
                // Ore matches use containsName rather than matchesName, so an ore name only has to
                // appear within a module's name.
                if (info.containsName(oreMaxMatcher.group(1))) {
                    info.resources = oreMaxMatcher.group(2);
                    info.info = oreMaxMatcher.group(3);
                }
            }
        }

        while (pendingRobotsMatcher.find()) {
            for (SkylabInfo info : config.SKYLAB_INFO.values()) {
                if (info.matchesName(pendingRobotsMatcher.group(1))) info.setAmount(pendingRobotsMatcher.group(2));
            }
        }

        // Sends every key to keySaver so that all entries parsed from this page are saved.
        config.saveAll();
    }
}
