// Stand-in of the host bot's Plutus generator (a static entity): only what the plugin calls.
package com.github.manolo8.darkbot.core.entities;

import eu.darkbot.api.game.entities.StaticEntity;

public class PlutusGenerator extends Entity implements StaticEntity.PlutusGenerator {
    public boolean healType;

    @Override public boolean isHealType() { return healType; }
}
