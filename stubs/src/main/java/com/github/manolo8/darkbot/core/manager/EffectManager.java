// Stand-in of the host bot's EffectManager: only what the plugin calls. Effect ids are the stand-in's own.
package com.github.manolo8.darkbot.core.manager;

public class EffectManager {
    public enum Effect {
        POLARITY_POSITIVE(1), POLARITY_NEGATIVE(2), STICKY_BOMB(3), ISH(4), INFECTION(5), ENERGY_LEECH(6), NPC_ISH(7);

        public final int id;

        Effect(int id) {
            this.id = id;
        }
    }
}
