// Stand-in of the host bot's Portal: only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

import com.github.manolo8.darkbot.core.objects.Map;

public class Portal extends Entity implements eu.darkbot.api.game.entities.Portal {
    public int typeId;
    public Map target;
    public boolean isJumping;

    @Override public int getTypeId() { return typeId; }

    @Override protected String label() { return "#" + id + (target != null ? " -> " + target.name : ""); }
}
