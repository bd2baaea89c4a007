// Stand-in of the host API's Item: only what the plugin calls.
package eu.darkbot.api.game.items;

import java.util.Optional;

public interface Item {
    String getId();

    double getQuantity();

    boolean isReady();

    boolean isAvailable();

    ItemTimer getTimer();

    default Optional<ItemTimer> getItemTimer() {
        return Optional.ofNullable(getTimer());
    }
}
