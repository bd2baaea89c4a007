/*
 * Runs the bot's loot-and-collect behaviour with its loot step replaced by a BlackLightLootModule,
 * and keeps the BlackLightConfig the configuration hook passes in.
 */
package com.jalsaria.modules.farmer;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.modules.LootNCollectorModule;
import com.jalsaria.BlackLightConfig;
import com.jalsaria.BlackLightLootModule;

@Feature(name = "B-L Farmer", description = "")
public class BlackLightFarmer extends LootNCollectorModule implements Configurable<BlackLightConfig> {

    BlackLightConfig config;

    @Override
    public void install(Main main) {
        super.install(main);
        // The replacement is made after super.install, so the base setup has already run with
        // main; the new loot module receives this farmer and main.
        this.lootModule = new BlackLightLootModule(this, main);
    }

    public void setFarmerConfig(BlackLightConfig config) {
        this.config = config;
    }

    @Override
    public void setConfig(BlackLightConfig config) {
        setFarmerConfig(config);
    }
}
