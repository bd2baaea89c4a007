/*
 * Module that does nothing on map 471. On the hero's faction maps ending in -1 or -8 it travels to
 * and jumps through the first portal of type 238. Elsewhere it switches the bot to the map module,
 * targeting the map found for GameUtils.getFactionZone8Id().
 */
package com.jalsaria;

import com.github.manolo8.darkbot.config.Config;

import eu.darkbot.api.extensions.Feature;
import eu.darkbot.api.extensions.Module;
import eu.darkbot.api.game.entities.Portal;
import eu.darkbot.api.managers.BotAPI;
import eu.darkbot.api.managers.EntitiesAPI;
import eu.darkbot.api.managers.HeroAPI;
import eu.darkbot.api.managers.StarSystemAPI;
import eu.darkbot.shared.modules.MapModule;
import eu.darkbot.shared.utils.PortalJumper;

import java.util.Collection;

@Feature(name = "Treacherous Domain", description = "")
public class TreacherousDomainModule implements Module {

    private final HeroAPI hero;
    private final Collection<? extends Portal> portals;
    private final BotAPI botApi;
    private final PortalJumper portalJumper;
    private final MapModule mapModule;
    private final StarSystemAPI starSystem;

    public TreacherousDomainModule(HeroAPI hero, EntitiesAPI entitiesApi, BotAPI botApi, PortalJumper portalJumper, MapModule mapModule, StarSystemAPI starSystem) {
        this.hero = hero;
        this.portals = entitiesApi.getPortals();
        this.botApi = botApi;
        this.portalJumper = portalJumper;
        this.mapModule = mapModule;
        this.starSystem = starSystem;
    }

    @Override
    public void onTickModule() {
        if (this.hero.getMap().getId() == 471) return;

        if (this.isInHomeSystem()) {
            this.portals.stream()
                    .filter(p -> p.getTypeId() == 238)
                    .findFirst()
                    .ifPresent(this.portalJumper::travelAndJump);
        } else {
            // When no map matches that id, nothing happens on this tick.
            this.starSystem.findMap(GameUtils.getFactionZone8Id()).ifPresent(map -> {
                this.botApi.setModule(this.mapModule).setTarget(map);
            });
        }
    }

    private boolean isInHomeSystem() {
        int factionId = this.hero.getEntityInfo().getFaction().ordinal();
        String mapName = this.hero.getMap().getName();

        // Home is decided from the faction's ordinal, e.g. ordinal 2 matches the map names "2-1"
        // and "2-8".
        return mapName.equals(factionId + "-1") || mapName.equals(factionId + "-8");
    }

    enum TravelMode {
        TRAVELING,
        ATTACKING_SU,
    }

    static class NullSafetyConfig implements HadesSettings {
        @Override
        public Config.PercentRange getHullRange() {
            return null;
        }
    }

}
