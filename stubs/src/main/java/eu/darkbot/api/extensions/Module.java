// Stand-in of the host API's Module: only what the plugin calls.
package eu.darkbot.api.extensions;

public interface Module {
    void onTickModule();

    default void onTickStopped() {}

    default boolean canRefresh() { return true; }

    default String getStatus() { return null; }

    default String getStoppedStatus() { return null; }
}
