// Stand-in of the host API's Locatable: only what the plugin calls.
package eu.darkbot.api.game.other;

import com.github.manolo8.darkbot.core.utils.Location;

public interface Locatable {
    double getX();

    double getY();

    default double distanceTo(Locatable other) {
        return Math.hypot(other.getX() - getX(), other.getY() - getY());
    }

    /** Angle from this toward other, in radians. */
    default double angleTo(Locatable other) {
        return Math.atan2(other.getY() - getY(), other.getX() - getX());
    }

    static Locatable of(double x, double y) {
        return new Location(x, y);
    }

    /** center + radius * (cos angle, sin angle). */
    static Locatable of(Locatable center, double angle, double radius) {
        return Location.of(center, angle, radius);
    }
}
