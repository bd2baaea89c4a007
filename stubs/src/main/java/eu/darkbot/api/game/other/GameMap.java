// Stand-in of the host API's GameMap: only what the plugin calls.
package eu.darkbot.api.game.other;

public interface GameMap {
    int getId();

    String getName();
}
