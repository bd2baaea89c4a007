/*
 * A loot module that keeps the given BlackLightFarmer, installs itself on the given Main when
 * constructed, and scores locations exactly as its parent LootModule does.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.modules.LootModule;
import com.jalsaria.modules.farmer.BlackLightFarmer;

public class BlackLightLootModule extends LootModule {

    private final BlackLightFarmer farmer;

    public BlackLightLootModule(BlackLightFarmer farmer, Main main) {
        this.farmer = farmer;
        install(main);
    }

    @Override
    protected double score(Location loc) {
        double score = super.score(loc);

        return score;
    }
}
