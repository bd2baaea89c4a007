// Stand-in of the host API's HeroAPI: only what the plugin calls.
package eu.darkbot.api.managers;

import eu.darkbot.api.game.other.GameMap;
import eu.darkbot.api.game.other.Lockable;

public interface HeroAPI extends Lockable {
    GameMap getMap();
}
