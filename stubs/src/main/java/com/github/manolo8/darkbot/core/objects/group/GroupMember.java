// Stand-in of the host bot's GroupMember: only what the plugin calls.
package com.github.manolo8.darkbot.core.objects.group;

import com.github.manolo8.darkbot.core.utils.Location;

public class GroupMember {
    public int id, mapId;
    public String username;
    public boolean isDead, isLeader;
    public Location location = new Location();
}
