/*
 * Presses two special-item hotkeys while a sticky bomb effect is on the hero. The first ticks only
 * search the special items bar. Each later tick refreshes the sticky-bomb flag, chooses ISH before
 * EMP, and either waits out a per-item delay or presses the configured key, writing progress into
 * status. When no item is chosen, both delays reset, so the next sticky bomb restarts the wait.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.Item;
import com.jalsaria.modules.hades.HadesConfig;

import java.util.List;

public class SpecialItemManager {
    private final Main main;
    private final HadesConfig config;
    private boolean stickyBombActive;
    /**
     * Read from outside; empty whenever no item is chosen.
     */
    public String status = "";

    private ItemKind activeItem = ItemKind.NONE;
    private boolean initialized;

    private Item empItem;
    private Item ishItem;

    /**
     * A value of -1 means no countdown is running; any other value is an absolute time in
     * milliseconds.
     */
    private long ishDeadline = -1;
    private long empDeadline = -1;

    public SpecialItemManager(Main main, HadesConfig config) {
        this.main = main;
        this.config = config;
    }

    public void tick() {
        // findItems returns without setting initialized when the category is missing, so the
        // lookup repeats on the next tick.
        if (!initialized) {
            findItems();
            return;
        }

        stickyBombActive = main.hero.hasEffect(EffectManager.Effect.STICKY_BOMB);
        activeItem = chooseItem();
        activate();
    }

    // Looks up the EMP and ISH items in the special items category once
    private void findItems() {
        CategoryBar.Category category = main.facadeManager.slotBars.categoryBar.get(CategoryBar.CategoryType.SPECIAL_ITEMS);
        if (category == null) return;

        List<Item> items = category.items;
        // Only visible items count. An item not found stays null and chooseItem skips it. The
        // lookup runs only until it succeeds once, so items that appear later are not picked up.
        empItem = items.stream()
                .filter(item -> item.visible)
                .filter(item -> item.id.equals(ItemKind.EMP.id))
                .findFirst().orElse(null);
        ishItem = items.stream()
                .filter(item -> item.visible)
                .filter(item -> item.id.equals(ItemKind.ISH.id))
                .findFirst().orElse(null);

        initialized = true;
    }

    private void activate() {
        switch (activeItem) {
            case EMP:
                if (empDeadline == -1) {
                    // The first tick that chooses EMP starts a 3 s wait, and once it has passed
                    // the key is pressed on every tick that still chooses EMP. For example, a
                    // start at t=1000 gives presses from t>4000.
                    empDeadline = System.currentTimeMillis() + 3000;
                }
                if (System.currentTimeMillis() > empDeadline) {
                    status = "Activating Emp";
                    Main.API.keyboardClick(config.EMP_KEY);
                } else {
                    status =  "Emp in " + (empDeadline - System.currentTimeMillis()) + "ms";
                }
                break;
            case ISH:
                // Same pattern with a 6 s wait. Deadlines reset only in the NONE case, not when
                // the choice switches between EMP and ISH.
                if (ishDeadline == -1) {
                    ishDeadline = System.currentTimeMillis() + 6000;
                }
                if (System.currentTimeMillis() > ishDeadline) {
                    status = "Activating Ish";
                    Main.API.keyboardClick(config.ISH_KEY);
                } else {
                    status = "Ish in " + (ishDeadline - System.currentTimeMillis()) + "ms";
                }
                break;
            case NONE:
                empDeadline = -1;
                ishDeadline = -1;
                status = "";
                break;
        }
    }

    // Picks ISH first, then EMP, only while a sticky bomb is on the hero
    private ItemKind chooseItem() {
        if (config.ISH_KEY != null && ishItem != null && ishItem.quantity > 0 && stickyBombActive && ishItem.isReady()) {
            return ItemKind.ISH;
        }
        // Both items require the sticky bomb, a key, a positive quantity and readiness; EMP is
        // also skipped while the hero already has the ISH effect.
        if (config.EMP_KEY != null && empItem != null && empItem.quantity > 0 && stickyBombActive && empItem.isReady() && !main.hero.hasEffect(EffectManager.Effect.ISH)) {
            return ItemKind.EMP;
        }
        return ItemKind.NONE;
    }

    enum ItemKind {
        /**
         * NONE gets a null id through the no-argument constructor; findItems matches only the EMP
         * and ISH ids.
         */
        EMP("ammunition_specialammo_emp-01"), ISH("equipment_extra_cpu_ish-01"), NONE;
        final String id;
        ItemKind() { this(null); }
        ItemKind(String id) { this.id = id; }
    }

}
