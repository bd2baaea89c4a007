// Stand-in of the host API's Npc: only what the plugin calls.
package eu.darkbot.api.game.entities;

import eu.darkbot.api.config.types.NpcInfo;
import eu.darkbot.api.game.other.Lockable;

public interface Npc extends Lockable {
    NpcInfo getInfo();

    boolean isAttacking(Lockable other);
}
