// Stand-in of the host bot's issue list of a feature: only what the plugin calls.
package com.github.manolo8.darkbot.extensions.plugins;

import java.util.ArrayList;
import java.util.List;

public class IssueHandler {
    private final List<PluginIssue> issues = new ArrayList<>();

    /** Adds or replaces the issue with this title. */
    public void add(String title, String description, PluginIssue.Level level) {
        remove(title);
        issues.add(new PluginIssue(title, description, level));
    }

    public void remove(String title) {
        issues.removeIf(i -> i.title.equals(title));
    }

    public List<PluginIssue> getIssues() {
        return issues;
    }
}
