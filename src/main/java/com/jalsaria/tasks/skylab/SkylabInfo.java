/*
 * Holds one Skylab module's display state, parsed from strings by the setters; only levelDiff and
 * upgrade are non-transient, so they are the fields serialization keeps.
 */
package com.jalsaria.tasks.skylab;

import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.utils.Time;

@Option("Module name")
public class SkylabInfo {

    public transient String name;
    public transient String description;
    public transient long endTime;
    public transient int amount;

    @Option("Resources")
    public transient String resources;
    public transient String info;
    @Option("Time left")
    public transient String upgradeTime;

    @Option("Level")
    public transient int level;
    @Option("Lvl diff")
    @Num(max = 11, step = 1)
    public int levelDiff;

    @Option("Upgrade")
    public boolean upgrade;

    public transient boolean hidden;

    public SkylabInfo(int levelDiff) {
        this.levelDiff = levelDiff;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(String level) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, as do
        // the other parsing setters.
        this.level = Integer.parseInt(level);
    }

    public void setEndTime(String endTime) {
        this.endTime = Long.parseLong(endTime);
        // Recomputes upgradeTime at once so the shown countdown follows the new end time.
        updateUpgradeTime();
    }

    // endTime is in epoch seconds; 0 means no upgrade is running
    public boolean updateUpgradeTime() {
        if (endTime == 0) return false;
        // With endTime 90 seconds past the current epoch second, this formats 90; a past endTime
        // gives a negative count.
        upgradeTime = Time.secondsToString((int) (endTime - System.currentTimeMillis() / 1000));
        return true;
    }

    public void setDescription(String description) {
        // Turns "&amp;" into "&", but removes every "amp;" substring, not only entities.
        this.description = description.replaceAll("amp;", "");
    }

    public void setAmount(String s) {
        amount = Integer.parseInt(s);
    }

    public boolean matchesName(String s) {
        // Throws NullPointerException until setName has set name, since the constructor leaves it
        // null.
        return this.name.equals(s);
    }

    public boolean containsName(String s) {
        return this.name.contains(s);
    }

    public void reset() {
        // name, level, amount, levelDiff and upgrade survive a reset.
        this.endTime = 0;
        this.resources = null;
        this.description = null;
        this.upgradeTime = null;
    }
}
