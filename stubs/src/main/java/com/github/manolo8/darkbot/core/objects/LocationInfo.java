// Stand-in of the host bot's LocationInfo: only what the plugin calls. now/last positions, heading, speed.
package com.github.manolo8.darkbot.core.objects;

import com.github.manolo8.darkbot.core.utils.Location;
import eu.darkbot.api.game.other.Locatable;

public class LocationInfo implements Locatable {
    public final Location now = new Location(), last = new Location();
    /** Heading in radians; speed in units per second. */
    public double angle, speed;
    public boolean loaded = true;

    public LocationInfo() {}

    public LocationInfo(double x, double y) {
        now.set(x, y);
        last.set(x, y);
    }

    /** Moves to x,y: last takes the old position and the heading follows the move. */
    public void update(double x, double y) {
        last.set(now.x, now.y);
        now.set(x, y);
        if (!last.equals(now)) angle = last.angle(now);
    }

    public boolean isMoving() {
        return speed > 0 || !now.equals(last);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override public double getX() { return now.x; }

    @Override public double getY() { return now.y; }

    public double distance(Locatable other) {
        return now.distance(other);
    }

    public double distance(double x, double y) {
        return now.distance(x, y);
    }

    /** Where the entity will be after ms at its speed and heading. */
    public Location destinationInTime(long ms) {
        return isMoving() ? Location.of(now, angle, speed * ms / 1000) : now.copy();
    }
}
