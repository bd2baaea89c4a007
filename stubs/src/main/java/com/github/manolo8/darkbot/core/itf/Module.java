// Stand-in of the host bot's legacy Module: only what the plugin calls; bridges to the new-API Module.
package com.github.manolo8.darkbot.core.itf;

public interface Module extends Installable, eu.darkbot.api.extensions.Module {
    void tick();

    default void tickStopped() {}

    default String status() { return null; }

    default String stoppedStatus() { return null; }

    @Override default void onTickModule() { tick(); }

    @Override default void onTickStopped() { tickStopped(); }

    @Override default String getStatus() { return status(); }

    @Override default String getStoppedStatus() { return stoppedStatus(); }
}
