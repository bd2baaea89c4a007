// Stand-in of the host API's Health: only what the plugin calls.
package eu.darkbot.api.game.other;

public interface Health {
    double hpPercent();

    double shieldPercent();
}
