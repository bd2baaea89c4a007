// Stand-in of the host bot's Entity: only what the plugin calls. Plain state; trySelect is recorded.
package com.github.manolo8.darkbot.core.entities;

import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.objects.LocationInfo;
import eu.darkbot.api.game.other.Locatable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Entity implements Locatable {
    public int id;
    public long address;
    public boolean removed;
    public final LocationInfo locationInfo = new LocationInfo();
    public final Clickable clickable = new Clickable();
    public final Set<Integer> effects = new HashSet<>();
    private final Map<String, Object> metadata = new HashMap<>();

    @Override public double getX() { return locationInfo.now.x; }

    @Override public double getY() { return locationInfo.now.y; }

    public int getId() { return id; }

    public boolean hasEffect(int effect) { return effects.contains(effect); }

    public boolean hasEffect(EffectManager.Effect effect) { return effects.contains(effect.id); }

    public Object getMetadata(String key) { return metadata.get(key); }

    public void setMetadata(String key, Object value) { metadata.put(key, value); }

    /** Clicks the entity in game; a ship becomes the hero's selected target (lasers stop on a new one). */
    public boolean trySelect(boolean tryAttack) {
        // In this stub nothing is clicked in a game: the call is only recorded, the hero's target
        // fields are set directly when the entity is a ship, and the result is always true.
        Requests.add("select " + this);
        HeroManager hero = HeroManager.instance;
        if (this instanceof Ship s && hero != null) {
            if (hero.shipInfo.target != address) hero.attacking = false;
            hero.target = s;
            hero.shipInfo.target = address;
        }
        return true;
    }

    protected String label() { return "#" + id; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + label();
    }

    public static class Clickable {
        public boolean enabled = true;
    }
}
