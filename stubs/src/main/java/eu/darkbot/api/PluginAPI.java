// Stand-in of the host API's PluginAPI: only what the plugin calls.
package eu.darkbot.api;

public interface PluginAPI {
    <T> T requireInstance(Class<T> type);

    <T> T requireAPI(Class<T> type);
}
