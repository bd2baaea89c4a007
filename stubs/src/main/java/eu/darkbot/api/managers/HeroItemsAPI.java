// Stand-in of the host API's HeroItemsAPI: only what the plugin calls.
package eu.darkbot.api.managers;

import eu.darkbot.api.game.items.Item;
import eu.darkbot.api.game.items.ItemCategory;
import eu.darkbot.api.game.items.ItemFlag;
import eu.darkbot.api.game.items.ItemUseResult;
import eu.darkbot.api.game.items.SelectableItem;

import java.util.Collection;
import java.util.Optional;

public interface HeroItemsAPI {
    Optional<? extends Item> getItem(SelectableItem item, ItemFlag... flags);

    Collection<? extends Item> getItems(ItemCategory category);

    ItemUseResult useItem(Item item);

    /** Uses the item unless it was used less than minWait ms ago. */
    ItemUseResult useItem(Item item, double minWait);
}
