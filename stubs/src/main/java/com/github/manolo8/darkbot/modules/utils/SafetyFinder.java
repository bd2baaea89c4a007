// Stand-in of the host bot's SafetyFinder: flies to the nearest safety when hp is low or an enemy attacks the hero.
package com.github.manolo8.darkbot.modules.utils;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.SafetyInfo;

import java.util.Comparator;

public class SafetyFinder {
    private final Main main;
    /** Why the hero escapes now, null when safe. */
    public Escaping escape;
    private SafetyInfo safety;

    public SafetyFinder(Main main) {
        this.main = main;
    }

    /** True while no escape is needed. */
    public boolean tick() {
        var hero = main.hero;
        escape = main.mapManager.entities.ships.stream().anyMatch(s -> s.playerInfo.isEnemy() && s.isAttacking(hero)) ? Escaping.ENEMY
                : hero.health.hpPercent() < main.config.GENERAL.SAFETY.REPAIR_HP ? Escaping.REPAIR : null;
        if (escape == null) return true;
        safety = main.mapManager.safeties.stream().filter(s -> s.runMode.ordinal() <= escape.ordinal())
                .min(Comparator.comparingDouble(s -> hero.locationInfo.distance(s.x, s.y))).orElse(null);
        hero.runMode();
        if (safety != null && hero.drive.movingTo().distance(safety.x, safety.y) > safety.radius())
            hero.drive.move(safety.x, safety.y);
        return false;
    }

    public String status() {
        return escape == null ? "Safe" : "Escaping (" + escape + ")" + (safety == null ? ", no safety" : " to " + safety.type);
    }

    /** Ordered: a safety whose run mode is at most the reason is used for it; NEVER never. */
    public enum Escaping { ALWAYS, ENEMY, SIGHT, REPAIR, NEVER }
}
