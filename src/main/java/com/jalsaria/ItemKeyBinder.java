/*
 * Resolves an item to a keyboard key in two steps. It finds the item by id in one category bar,
 * then finds a standard or premium slot holding that id and turns the slot number into a KeyBind
 * whose character comes from game settings. Instance methods use the FacadeManager given at
 * construction, and pressDroneFormation adds a one-second press guard. The static methods take the
 * FacadeManager per call and keep no state.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.manager.FacadeManager;
import com.github.manolo8.darkbot.core.objects.facades.SettingsProxy;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.Item;
import com.github.manolo8.darkbot.core.objects.slotbars.SlotBar;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Looks up items in a category bar, finds the key bound to the slot holding them, and presses that
 * key through the keyboard API. The static members do the same for a given FacadeManager.
 */
public class ItemKeyBinder {
    private final FacadeManager facadeManager;
    /**
     * Time of the last formation key press, or of the last check that found the formation already
     * selected.
     */
    private long lastPressedAt;

    public ItemKeyBinder(FacadeManager facadeManager) {
        this.facadeManager = facadeManager;
    }

    public boolean pressDroneFormation(EternalController.ShipFormation formation) {
        Optional<Item> item = findItem(formation.getId(), CategoryBar.CategoryType.DRONE_FORMATIONS);
        // A formation that is already selected counts as done; the timestamp is refreshed so no
        // press follows for the next second.
        if (item.isPresent() && item.get().selected) {
            this.lastPressedAt = System.currentTimeMillis();
            return true;
        }

        // Within 1000 ms of the last press this reports true without pressing. Example: a press at
        // t, then a call at t + 600, gives true; at t + 1200, with the formation still unselected,
        // it presses again if ready. It returns false when the item is missing, unready or not
        // bound to a slot.
        return this.lastPressedAt > System.currentTimeMillis() - 1000 ||
                item
                .filter(Item::isReady).
                map(this::getKeyForItem)
                .map(x -> {
                    Main.API.keyboardClick(x);
                    this.lastPressedAt = System.currentTimeMillis();
                    return true;
                })
                .orElse(false);
    }

    public boolean pressItemKey(String itemId, CategoryBar.CategoryType categoryType) {
        return pressItemKey(itemId, Item::isReady, categoryType);
    }
    /**
     * Returns false when the item is absent, fails itemFilter, or has no slot key; otherwise it
     * clicks and returns true.
     */
    public boolean pressItemKey(String itemId, Predicate<Item> itemFilter, CategoryBar.CategoryType categoryType) {
        return findItemKey(itemId, itemFilter, categoryType)
                .map(x -> {
                    Main.API.keyboardClick(x);
                    return true;
                })
                .orElse(false);
    }

    /**
     * Readiness is not checked, and null comes back when the formation is missing or unslotted.
     */
    public Character getDroneFormationKey(EternalController.ShipFormation formation) {
        return getItemKey(formation.getId(), CategoryBar.CategoryType.DRONE_FORMATIONS);
    }

    public Character getItemKey(String itemId, CategoryBar.CategoryType categoryType) {
        return findItem(itemId, categoryType)
                .map(this::getKeyForItem)
                .orElse(null);
    }

    private Optional<Character> findItemKey(String itemId, Predicate<Item> itemFilter, CategoryBar.CategoryType categoryType) {
        return findItem(itemId, categoryType).filter(itemFilter).map(this::getKeyForItem);
    }

    private Optional<Item> findItem(String itemId, CategoryBar.CategoryType categoryType) {
        // Only the first item with a matching id in that category is used.
        return facadeManager.slotBars.categoryBar.get(categoryType).items.stream().filter(i -> i.id.equals(itemId)).findFirst();
    }

    @Nullable
    public Character getKeyForItem(Item item) {
        // The standard bar is searched before the premium bar, so an item placed on both uses its
        // standard key.
        SlotBar.Slot standardSlot = findSlot(facadeManager.slotBars.standardBar, item.id);
        if (standardSlot != null) {
            return facadeManager.settings.getCharCode(getKeyBind(false, standardSlot.slotNumber));
        }

        SlotBar.Slot premiumSlot = findSlot(facadeManager.slotBars.premiumBar, item.id);
        if (premiumSlot != null) {
            return facadeManager.settings.getCharCode(getKeyBind(true, premiumSlot.slotNumber));
        }

        return null;
    }

    /**
     * Searches the category for the item of the given id, then presses it if applicable
     * @return true if a key was pressed, false otherwise
     */
    public static boolean useItem(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        // Uses Item::isReady as the condition, so items on cooldown or otherwise not ready are
        // never pressed.
        return useItem(id, Item::isReady, category, facadeManager);
    }

    public static boolean useItem(String id, Predicate<Item> condition, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findReadyKeyCode(id, condition, category, facadeManager)
                .map(key -> {
                    Main.API.keyboardClick(key);
                    return true;
                })
                .orElse(false);
    }

    /**
     * Unlike findReadyKeyCode, this skips the readiness check and returns null rather than an
     * empty Optional.
     */
    public static Character findKeyCode(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findItem(id, category, facadeManager)
                .map(item -> getKeyCode(item, facadeManager))
                .orElse(null);
    }

    public static Optional<Character> findReadyKeyCode(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findReadyKeyCode(id, Item::isReady, category, facadeManager);
    }

    public static Optional<Character> findReadyKeyCode(String id, Predicate<Item> condition, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return findItem(id, category, facadeManager)
                .filter(condition)
                .map(item -> getKeyCode(item, facadeManager));
    }

    private static Optional<Item> findItem(String id, CategoryBar.CategoryType category, FacadeManager facadeManager) {
        return facadeManager.slotBars.categoryBar.get(category)
                .items.stream()
                .filter(item -> item.id.equals(id))
                .findFirst();
    }

    @Nullable
    public static Character getKeyCode(Item item, FacadeManager facadeManager) {
        // Same lookup as getKeyForItem, but against the FacadeManager passed in.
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

    private static SettingsProxy.KeyBind getKeyBind(boolean isPremium, int slotNumber) {
        // Only slots 1 to 10 have key binds; slot 10 maps to suffix 0. Example: premium slot 10
        // gives PREMIUM_0, standard slot 3 gives SLOTBAR_3.
        if (slotNumber > 10 || slotNumber < 1) {
            return null;
        }
        return SettingsProxy.KeyBind.valueOf((isPremium ? "PREMIUM_" : "SLOTBAR_") + (slotNumber == 10 ? 0 : slotNumber));
    }

    private static SlotBar.Slot findSlot(SlotBar slotBar, String id) {
        // Empty slots are skipped, and the first slot holding the id wins.
        return slotBar.slots.stream()
                .filter(s -> s.item != null && s.item.id.equals(id))
                .findFirst()
                .orElse(null);
    }
}
