// Stand-in of the host bot's Location: only what the plugin calls. Real geometry.
package com.github.manolo8.darkbot.core.utils;

import eu.darkbot.api.game.other.Locatable;

public class Location implements Locatable {
    public double x, y;

    public Location() {}

    public Location(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static Location of(Locatable center, double angle, double radius) {
        return new Location(center.getX() + Math.cos(angle) * radius, center.getY() + Math.sin(angle) * radius);
    }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    public double distance(Locatable other) {
        return distanceTo(other);
    }

    public double distance(double ox, double oy) {
        return Math.hypot(ox - x, oy - y);
    }

    /** Angle from this toward other. */
    public double angle(Locatable other) {
        return angleTo(other);
    }

    public Location set(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Location toAngle(Locatable center, double angle, double radius) {
        return set(center.getX() + Math.cos(angle) * radius, center.getY() + Math.sin(angle) * radius);
    }

    public Location copy() {
        return new Location(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.x == x && l.y == y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return Math.round(x) + "," + Math.round(y);
    }
}
