// Stand-in of the host bot's Installable: only what the plugin calls.
package com.github.manolo8.darkbot.core.itf;

import com.github.manolo8.darkbot.Main;

public interface Installable {
    void install(Main main);

    default void uninstall() {}
}
