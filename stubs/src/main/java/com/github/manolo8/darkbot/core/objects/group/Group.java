// Stand-in of the host bot's Group: only what the plugin calls. Members exclude the hero.
package com.github.manolo8.darkbot.core.objects.group;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public List<GroupMember> members = new ArrayList<>();
    public boolean isLeader;
    public int maxSize = 8;

    /** The hero is in a group. */
    public boolean isValid() {
        return !members.isEmpty();
    }

    public GroupMember getMember(int id) {
        return members.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }
}
