// Stand-in of the host bot's ShipInfo: only what the plugin calls. Selected target address, facing, speed, destination.
package com.github.manolo8.darkbot.core.objects;

public class ShipInfo {
    public long target;
    public double angle, speed;
    public final LocationInfo destination = new LocationInfo();
}
