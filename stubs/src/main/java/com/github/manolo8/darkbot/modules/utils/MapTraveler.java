// Stand-in of the host bot's MapTraveler: heads for the target map through the portal with the fewest jumps left.
package com.github.manolo8.darkbot.modules.utils;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.objects.Map;

import java.util.Comparator;

public class MapTraveler {
    protected final Main main;
    protected PortalJumper jumper;
    public Map target;
    public String status = "";

    public MapTraveler(Main main) {
        this.main = main;
        this.jumper = new PortalJumper(main.hero);
    }

    public void setTarget(Map target) {
        this.target = target;
    }

    public boolean isDone() {
        return target == null || main.hero.map.id == target.id;
    }

    public void tick() {
        if (isDone()) return;
        Portal portal = main.mapManager.entities.portals.stream()
                .filter(p -> p.target != null && main.starManager.hops(p.target.id, target.id) >= 0)
                .min(Comparator.<Portal>comparingInt(p -> main.starManager.hops(p.target.id, target.id))
                        .thenComparingDouble(p -> main.hero.locationInfo.distance(p)))
                .orElse(null);
        status = portal == null ? "no portal towards " + target : "to " + target + " via " + portal;
        if (portal != null) jumper.travelAndJump(portal);
    }

    public void uninstall() {
        target = null;
    }
}
