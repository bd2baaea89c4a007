// Stand-in of the host bot's GuiManager: only what the plugin calls.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.core.objects.Gui;

public class GuiManager {
    public final PetManager pet = new PetManager();
    public final GroupManager group = new GroupManager();
    public final Gui blacklightGate = new Gui("blacklight");
}
