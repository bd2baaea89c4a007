// Stand-in of the host bot's Plugin: only what the plugin calls. Definition = the plugin.json contents.
package com.github.manolo8.darkbot.extensions.plugins;

public class Plugin {
    private final Definition definition;

    public Plugin(Definition definition) {
        this.definition = definition;
    }

    public Definition getDefinition() {
        return definition;
    }

    public static class Definition {
        public String name, version;
        public String[] features = {};
    }
}
