// Stand-in of the host bot's Gui (an in-game window): only what the plugin calls; show changes and clicks are recorded.
package com.github.manolo8.darkbot.core.objects;

import com.github.manolo8.darkbot.core.api.Requests;

public class Gui {
    public final String name;
    public boolean visible;

    public Gui(String name) {
        this.name = name;
    }

    /** Asks for the window shown or hidden; true once it is shown as wanted. */
    public boolean show(boolean value) {
        if (visible != value) {
            Requests.add("gui " + (value ? "show " : "hide ") + name);
            visible = value;
            return false;
        }
        return value;
    }

    /** Clicks x,y pixels inside the window. */
    public void click(int x, int y) {
        Requests.add("gui click " + name + " " + x + "," + y);
    }
}
