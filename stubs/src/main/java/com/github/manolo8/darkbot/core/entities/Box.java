// Stand-in of the host bot's Box (collectable): only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

import com.github.manolo8.darkbot.config.BoxInfo;

public class Box extends Entity {
    public String type = "";
    public BoxInfo boxInfo = new BoxInfo();

    public String getTypeName() { return type; }

    @Override protected String label() { return type + " #" + id; }
}
