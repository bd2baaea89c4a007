// Stand-in of the host bot's Barrier (a round area the hero can't move into): only what the plugin and Drive use.
package com.github.manolo8.darkbot.core.entities;

public class Barrier extends Entity {
    public double radius = 500;

    public boolean contains(double x, double y) {
        return locationInfo.now.distance(x, y) < radius;
    }
}
