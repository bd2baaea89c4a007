// Stand-in of the host bot's ConfigEntity: only what the plugin calls.
package com.github.manolo8.darkbot.config;

import com.github.manolo8.darkbot.core.api.Requests;

public class ConfigEntity {
    public static ConfigEntity INSTANCE;

    private final Config config;
    public ZoneInfo preferred;
    public int changes;

    public ConfigEntity(Config config) {
        this.config = config;
        INSTANCE = this;
    }

    public Config getConfig() {
        return config;
    }

    public ZoneInfo getOrCreatePreferred() {
        if (preferred == null) preferred = new ZoneInfo();
        return preferred;
    }

    /** Marks the config as changed (to be saved). */
    public static void changed() {
        if (INSTANCE != null) INSTANCE.changes++;
        Requests.add("config changed");
    }
}
