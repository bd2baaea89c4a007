// Stand-in of the host API's StaticEntity: only what the plugin calls.
package eu.darkbot.api.game.entities;

import eu.darkbot.api.game.other.Locatable;

public interface StaticEntity extends Locatable {
    interface PlutusGenerator extends StaticEntity {
        boolean isHealType();
    }
}
