/*
 * Travels toward the star-manager map with id -4 through the inherited map-travel logic. While the
 * hero is on 1BL, 2BL or 3BL and no visible portal leads to that map, it also presses the
 * configured CPU key, at most once every two seconds. install must run before tick, because it
 * sets the hero, the portal list and the travel target that tick reads.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.modules.MapModule;
import com.jalsaria.modules.eternal.EternalConfig;

import java.util.Arrays;
import java.util.List;

public class EternalPortalModule extends MapModule {
    private static final List<String> BL_MAPS = Arrays.asList("1BL", "2BL", "3BL");

    private HeroManager hero;
    private List<Portal> portals;
    private long nextKeyTime = 0;

    private final EternalConfig config;

    public EternalPortalModule(EternalConfig config) {
        this.config = config;
    }

    @Override
    public void install(Main main) {
        super.install(main);
        this.hero = main.hero;
        this.portals = main.mapManager.entities.portals;
        // The travel target is fixed once here, so later ticks only drive the inherited travel
        // toward it.
        this.setTarget(main.starManager.byId(-4));
    }

    @Override
    public void tick() {
        super.tick();
        if (BL_MAPS.contains(this.hero.map.name) && this.portals.stream()
                .noneMatch(p -> p.target != null && p.target.id == -4) && System.currentTimeMillis() > nextKeyTime) {
            Main.API.keyboardClick(this.config.CPU_KEY);
            // Pushes the next allowed press two seconds ahead, so the key is not sent on every
            // tick while the condition holds.
            this.nextKeyTime = System.currentTimeMillis() + 2000;
        }
    }
}
