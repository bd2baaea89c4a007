package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.manager.FacadeManager;
import com.github.manolo8.darkbot.core.objects.facades.SettingsProxy;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.SlotBar;

import eu.darkbot.api.game.items.Item;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves an item in a category bar to the key of the standard or premium slot holding it, and
 * can click that key.
 */
public class ItemKeyBinder2 {
    /**
     * Searches the category for the item of the given id, then presses it if applicable
     * @return true if a key was pressed, false otherwise
     */
    public static boolean useItem(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        // The default condition requires the item to be ready.
        return useItem(id, Item::isReady, category, facadeManager);
    }

    public static boolean useItem(String id, Predicate<com.github.manolo8.darkbot.core.objects.slotbars.Item> condition, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        // Nothing is pressed when the item is absent, fails the condition, or has no resolvable
        // key, because a null key empties the Optional.
        return findReadyKeyCode(id, condition, category, facadeManager)
                .map(key -> {
                    Main.API.keyboardClick(key);
                    return true;
                })
                .orElse(false);
    }

    public static Character findKeyCode(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findItem(id, category, facadeManager)
                .map(item -> getKeyCode(item, facadeManager))
                .orElse(null);
    }

    public static Optional<Character> findReadyKeyCode(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findReadyKeyCode(id, Item::isReady, category, facadeManager);
    }

    public static Optional<Character> findReadyKeyCode(String id, Predicate<com.github.manolo8.darkbot.core.objects.slotbars.Item> condition, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findItem(id, category, facadeManager)
                .filter(condition)
                .map(item -> getKeyCode(item, facadeManager));
    }

    private static Optional<com.github.manolo8.darkbot.core.objects.slotbars.Item> findItem(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        // The first item with a matching id wins, and visibility is not checked here.
        return facadeManager.slotBars.categoryBar.get(category)
                .items.stream()
                .filter(item -> item.id.equals(id))
                .findFirst();
    }

    @Nullable
    public static Character getKeyCode(com.github.manolo8.darkbot.core.objects.slotbars.Item item, FacadeManager facadeManager) {
        // The standard bar is searched before the premium bar, so an item on both uses the
        // standard slot's key.
        SlotBar.Slot standardSlot = findSlot(facadeManager.slotBars.standardBar, item.id);
        if (standardSlot != null) {
            SettingsProxy.KeyBind keyBind = getKeyBind(false, standardSlot.slotNumber);
            return facadeManager.settings.getCharCode(keyBind);
        }

        SlotBar.Slot premiumSlot = findSlot(facadeManager.slotBars.premiumBar, item.id);
        if (premiumSlot != null)  {
            SettingsProxy.KeyBind keyBind = getKeyBind(true, premiumSlot.slotNumber);
            return facadeManager.settings.getCharCode(keyBind);
        }

        return null;
    }

    private static SettingsProxy.KeyBind getKeyBind(boolean premium, int slot) {
        // Slot numbers outside 1 to 10 yield a null key bind.
        if (slot > 10 || slot < 1)
            return null;

        // Slot 10 maps to suffix 0, so premium slot 10 becomes PREMIUM_0 and standard slot 3
        // becomes SLOTBAR_3. valueOf throws IllegalArgumentException for a name the enum lacks.
        return SettingsProxy.KeyBind.valueOf((premium ? "PREMIUM_" : "SLOTBAR_") + (slot == 10 ? 0 : slot));
    }

    private static SlotBar.Slot findSlot(SlotBar slotBar, String id) {
        return slotBar.slots
                .stream()
                .filter(slot -> slot.item != null && slot.item.id.equals(id))
                .findFirst().orElse(null);
    }

}
