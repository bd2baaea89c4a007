// Stand-in of the host API's NpcInfo: only what the plugin calls.
package eu.darkbot.api.config.types;

public interface NpcInfo {
    double getRadius();
}
