// Stand-in of the host bot's slot-bar Item: only what the plugin calls. Plain state; it is its own timer.
package com.github.manolo8.darkbot.core.objects.slotbars;

import eu.darkbot.api.game.items.ItemTimer;

public class Item implements eu.darkbot.api.game.items.Item, ItemTimer {
    public String id;
    public double quantity;
    public boolean selected, visible = true, available = true, activatable, activated;
    /** Milliseconds until usable again. */
    public double availableIn;
    public transient long lastUsed;

    @Override public String getId() { return id; }

    @Override public double getQuantity() { return quantity; }

    @Override public boolean isReady() { return available && availableIn <= 0; }

    @Override public boolean isAvailable() { return available; }

    @Override public ItemTimer getTimer() { return this; }

    @Override public boolean isActivated() { return activated; }

    @Override public double getAvailableIn() { return availableIn; }
}
