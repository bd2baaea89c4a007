// Stand-in of the host bot's LootNCollectorModule: collects the nearest box when not fighting, otherwise ticks lootModule.
package com.github.manolo8.darkbot.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Box;
import com.github.manolo8.darkbot.core.itf.Module;

import java.util.Comparator;

public class LootNCollectorModule implements Module {
    protected Main main;
    public LootModule lootModule;
    private Box box;

    @Override
    public void install(Main main) {
        this.main = main;
        if (lootModule == null) {
            lootModule = new LootModule();
            lootModule.install(main);
        }
    }

    @Override
    public void tick() {
        if (!lootModule.checkMap()) return;
        var hero = main.hero;
        box = lootModule.attacker.hasTarget() ? null : main.mapManager.entities.boxes.stream().filter(b -> !b.removed && b.boxInfo.collect)
                .min(Comparator.comparingDouble(b -> b.locationInfo.distance(hero))).orElse(null);
        if (box == null) {
            lootModule.tick();
            return;
        }
        hero.roamMode();
        if (hero.locationInfo.distance(box) > 200) {
            if (hero.drive.movingTo().distance(box) > 50) hero.drive.move(box);
        } else box.trySelect(false);
    }

    @Override
    public boolean canRefresh() {
        return lootModule.canRefresh();
    }

    @Override
    public String status() {
        return box != null ? "Collecting " + box : lootModule.status();
    }
}
