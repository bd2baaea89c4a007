// Stand-in of the host bot's Configurable: only what the plugin calls.
package com.github.manolo8.darkbot.core.itf;

public interface Configurable<T> {
    void setConfig(T config);
}
