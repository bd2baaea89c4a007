// Stand-in of the host bot's SlotBar: only what the plugin calls.
package com.github.manolo8.darkbot.core.objects.slotbars;

import java.util.ArrayList;
import java.util.List;

public class SlotBar {
    public final List<Slot> slots = new ArrayList<>();

    public static class Slot {
        /** 1 to 10. */
        public int slotNumber;
        public Item item;
    }
}
