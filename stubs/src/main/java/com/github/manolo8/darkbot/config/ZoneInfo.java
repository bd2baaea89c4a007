// Stand-in of the host bot's ZoneInfo (preferred/avoided area): only what the plugin calls. Rectangles x1,y1,x2,y2.
package com.github.manolo8.darkbot.config;

import com.github.manolo8.darkbot.core.utils.Location;

import java.util.ArrayList;
import java.util.List;

public class ZoneInfo {
    public List<double[]> rects = new ArrayList<>();

    public boolean contains(Location loc) {
        return rects.stream().anyMatch(r -> loc.x >= r[0] && loc.y >= r[1] && loc.x <= r[2] && loc.y <= r[3]);
    }
}
