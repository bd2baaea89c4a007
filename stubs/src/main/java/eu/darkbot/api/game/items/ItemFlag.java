// Stand-in of the host API's ItemFlag: only what the plugin calls.
package eu.darkbot.api.game.items;

public enum ItemFlag {
    POSITIVE_QUANTITY, AVAILABLE, READY;

    public boolean test(Item item) {
        return switch (this) {
            case POSITIVE_QUANTITY -> item.getQuantity() > 0;
            case AVAILABLE -> item.isAvailable();
            case READY -> item.isReady();
        };
    }
}
