// Stand-in of the host API's ItemUseResult: only what the plugin calls.
package eu.darkbot.api.game.items;

import java.util.function.Consumer;

public enum ItemUseResult {
    SUCCESS, NOT_READY, RECENTLY_USED;

    public boolean isSuccessful() {
        return this == SUCCESS;
    }

    public ItemUseResult ifSuccessful(Consumer<ItemUseResult> action) {
        if (isSuccessful()) action.accept(this);
        return this;
    }
}
