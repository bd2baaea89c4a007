/*
 * Builds a loot-and-collect module whose inner loot module answers true from checkMap, so the map
 * check it performs always passes.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.modules.LootModule;
import com.github.manolo8.darkbot.modules.LootNCollectorModule;

public class FollowLootModule extends LootNCollectorModule {

    public FollowLootModule(Main main) {
        this.lootModule = new MapAgnosticLootModule(main);
        super.install(main);
    }

    public static class MapAgnosticLootModule extends LootModule {
        public MapAgnosticLootModule(Main main) {
            this.install(main);
        }

        @Override
        protected boolean checkMap() {
            return true;
        }
    }
}
