// Stand-in of the host API's StarSystemAPI: only what the plugin calls.
package eu.darkbot.api.managers;

import eu.darkbot.api.game.other.GameMap;

import java.util.Optional;

public interface StarSystemAPI {
    Optional<GameMap> findMap(String name);
}
