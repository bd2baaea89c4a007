// Stand-in of the host bot's legacy Task: only what the plugin calls; bridges to the new-API Task.
package com.github.manolo8.darkbot.core.itf;

public interface Task extends Installable, eu.darkbot.api.extensions.Task {
    void tick();

    @Override default void onTickTask() { tick(); }
}
