// Stand-in of the host API's GalaxySpinnerAPI: only what the plugin calls.
package eu.darkbot.api.managers;

import eu.darkbot.api.game.galaxy.GalaxyInfo;

public interface GalaxySpinnerAPI {
    GalaxyInfo getGalaxyInfo();
}
