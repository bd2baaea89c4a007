// Stand-in of the host bot's Drive: only what the plugin calls. Keeps the destination; every move is recorded.
package com.github.manolo8.darkbot.core.utils;

import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import eu.darkbot.api.game.other.Locatable;

import java.util.Random;

public class Drive {
    public static final Random RANDOM = new Random(7);
    private final HeroManager hero;
    private final MapManager map;
    public final Location destination = new Location();
    public long lastMoved;

    public Drive(HeroManager hero, MapManager map) {
        this.hero = hero;
        this.map = map;
    }

    public void move(Locatable to) {
        move(to.getX(), to.getY());
    }

    public void move(double x, double y) {
        destination.set(x, y);
        lastMoved = System.currentTimeMillis();
        Requests.add("move " + destination);
    }

    public void moveRandom() {
        Location l = new Location();
        do l.set(RANDOM.nextDouble() * MapManager.internalWidth, RANDOM.nextDouble() * MapManager.internalHeight);
        while (!canMove(l));
        move(l);
    }

    public Location movingTo() {
        return destination.copy();
    }

    public boolean isMoving() {
        return hero.locationInfo.now.distance(destination) > 1;
    }

    /** Inside the map and outside every barrier and avoided area. */
    public boolean canMove(Location loc) {
        return loc.x >= 0 && loc.y >= 0 && loc.x <= MapManager.internalWidth && loc.y <= MapManager.internalHeight
                && map.entities.barriers.stream().noneMatch(b -> b.contains(loc.x, loc.y))
                && map.avoids.stream().noneMatch(b -> b.contains(loc.x, loc.y));
    }

    /** Travel distance; straight line here. */
    public double distanceBetween(Location from, double x, double y) {
        return from.distance(x, y);
    }

    public void clickCenter(boolean single, Location loc) {
        Requests.add("click " + loc);
    }
}
