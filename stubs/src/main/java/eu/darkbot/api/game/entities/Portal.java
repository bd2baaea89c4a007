// Stand-in of the host API's Portal: only what the plugin calls.
package eu.darkbot.api.game.entities;

import eu.darkbot.api.game.other.Locatable;

public interface Portal extends Locatable {
    int getTypeId();
}
