// Stand-in of the host API's Listener: only what the plugin calls.
package eu.darkbot.api.events;

public interface Listener {}
