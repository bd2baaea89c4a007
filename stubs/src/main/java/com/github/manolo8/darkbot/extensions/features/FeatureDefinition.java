// Stand-in of the host bot's FeatureDefinition: only what the plugin calls.
package com.github.manolo8.darkbot.extensions.features;

import com.github.manolo8.darkbot.extensions.plugins.IssueHandler;
import com.github.manolo8.darkbot.extensions.plugins.Plugin;

public class FeatureDefinition<T> {
    private final String name;
    private final Plugin plugin;
    private final IssueHandler issues = new IssueHandler();

    public FeatureDefinition(String name, Plugin plugin) {
        this.name = name;
        this.plugin = plugin;
    }

    public String getName() { return name; }

    public Plugin getPlugin() { return plugin; }

    public IssueHandler getIssues() { return issues; }
}
