// Stand-in of the host API's EntitiesAPI: only what the plugin calls.
package eu.darkbot.api.managers;

import eu.darkbot.api.game.entities.Portal;

import java.util.Collection;

public interface EntitiesAPI {
    Collection<? extends Portal> getPortals();
}
