// Stand-in of the host bot's MapModule: travels to the target map with a MapTraveler, then hands back to the previous module.
package com.github.manolo8.darkbot.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.itf.Module;
import com.github.manolo8.darkbot.core.objects.Map;
import com.github.manolo8.darkbot.modules.utils.MapTraveler;
import eu.darkbot.api.game.other.GameMap;

public class MapModule implements Module {
    protected Main main;
    private MapTraveler traveler;
    private eu.darkbot.api.extensions.Module back;

    @Override
    public void install(Main main) {
        this.main = main;
        this.traveler = new MapTraveler(main);
    }

    public void setTarget(GameMap target) {
        traveler.setTarget((Map) target);
        back = main.previousModule;
    }

    @Override
    public void tick() {
        if (traveler.isDone()) {
            if (back != null) main.setModule(back);
        } else traveler.tick();
    }

    @Override
    public String status() {
        return "Travelling " + traveler.status;
    }
}
