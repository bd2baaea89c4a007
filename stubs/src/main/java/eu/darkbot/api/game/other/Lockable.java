// Stand-in of the host API's Lockable: only what the plugin calls.
package eu.darkbot.api.game.other;

public interface Lockable extends Locatable {
    Health getHealth();

    EntityInfo getEntityInfo();
}
