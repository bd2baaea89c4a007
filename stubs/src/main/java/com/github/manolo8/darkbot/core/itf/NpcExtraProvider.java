// Stand-in of the host bot's NpcExtraProvider: only what the plugin calls.
package com.github.manolo8.darkbot.core.itf;

import com.github.manolo8.darkbot.config.NpcExtraFlag;

public interface NpcExtraProvider {
    NpcExtraFlag[] values();
}
