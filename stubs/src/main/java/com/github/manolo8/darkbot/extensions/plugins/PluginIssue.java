// Stand-in of the host bot's PluginIssue: only what the plugin calls.
package com.github.manolo8.darkbot.extensions.plugins;

public class PluginIssue {
    public final String title, description;
    public final Level level;

    public PluginIssue(String title, String description, Level level) {
        this.title = title;
        this.description = description;
        this.level = level;
    }

    @Override
    public String toString() {
        return level + " " + title + ": " + description;
    }

    public enum Level { INFO, WARNING, ERROR }
}
