// Stand-in of the host bot's slot bars (category, standard and premium bars): only what the plugin calls; item uses are recorded.
package com.github.manolo8.darkbot.core.objects.facades;

import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.SlotBar;
import eu.darkbot.api.game.items.Item;
import eu.darkbot.api.game.items.ItemCategory;
import eu.darkbot.api.game.items.ItemFlag;
import eu.darkbot.api.game.items.ItemUseResult;
import eu.darkbot.api.game.items.SelectableItem;
import eu.darkbot.api.managers.HeroItemsAPI;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class SlotBarsProxy implements HeroItemsAPI {
    public final CategoryBar categoryBar = new CategoryBar();
    public final SlotBar standardBar = new SlotBar(), premiumBar = new SlotBar();

    /** The slot a SLOTBAR_n / PREMIUM_n bind presses (n 0 = slot 10). */
    public SlotBar.Slot getSlot(SettingsProxy.KeyBind bind) {
        if (bind == null || bind == SettingsProxy.KeyBind.ATTACK_LASER) return null;
        SlotBar bar = bind.name().startsWith("PREMIUM") ? premiumBar : standardBar;
        int n = bind.name().charAt(bind.name().length() - 1) - '0';
        return bar.slots.stream().filter(s -> s.slotNumber == (n == 0 ? 10 : n)).findFirst().orElse(null);
    }

    @Override
    public Optional<? extends Item> getItem(SelectableItem item, ItemFlag... flags) {
        return categoryBar.findItemById(item.getId()).filter(i -> Arrays.stream(flags).allMatch(f -> f.test(i)));
    }

    @Override
    public Collection<? extends Item> getItems(ItemCategory category) {
        CategoryBar.Category c = categoryBar.get(CategoryBar.CategoryType.valueOf(category.name()));
        return c == null ? List.of() : c.items;
    }

    @Override
    public ItemUseResult useItem(Item item) {
        return useItem(item, 0);
    }

    @Override
    public ItemUseResult useItem(Item item, double minWait) {
        var it = (com.github.manolo8.darkbot.core.objects.slotbars.Item) item;
        if (!it.isReady()) return ItemUseResult.NOT_READY;
        if (System.currentTimeMillis() - it.lastUsed < minWait) return ItemUseResult.RECENTLY_USED;
        it.lastUsed = System.currentTimeMillis();
        Requests.add("use item " + it.id);
        return ItemUseResult.SUCCESS;
    }
}
