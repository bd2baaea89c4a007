// Stand-in of the host bot's GroupManager: only what the plugin calls.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.core.objects.group.Group;

public class GroupManager {
    public Group group = new Group();
}
