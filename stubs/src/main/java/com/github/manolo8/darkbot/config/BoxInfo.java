// Stand-in of the host bot's BoxInfo (one row of the box table): only what the plugin calls.
package com.github.manolo8.darkbot.config;

public class BoxInfo {
    public boolean collect = true;
    /** Milliseconds to wait after clicking the box; lower priority is collected first. */
    public int waitTime, priority;
}
