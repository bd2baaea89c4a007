// Stand-in of the host API's Task: only what the plugin calls.
package eu.darkbot.api.extensions;

public interface Task {
    void onTickTask();

    default void onBackgroundTick() {}
}
