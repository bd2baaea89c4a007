// Stand-in of the host API's ItemTimer: only what the plugin calls.
package eu.darkbot.api.game.items;

public interface ItemTimer {
    boolean isActivated();

    /** Milliseconds until the item can be used again. */
    double getAvailableIn();
}
