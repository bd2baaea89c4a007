// Stand-in of the host bot's request log: what the plugin asked of the game, as text lines.
package com.github.manolo8.darkbot.core.api;

import java.util.ArrayList;
import java.util.List;

public final class Requests {
    private static final List<String> ALL = new ArrayList<>(), PENDING = new ArrayList<>();

    public static synchronized void add(String request) {
        ALL.add(request);
        PENDING.add(request);
    }

    /** Returns the requests made since the last drain, and forgets them. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(PENDING);
        PENDING.clear();
        return out;
    }

    public static synchronized List<String> all() {
        return new ArrayList<>(ALL);
    }
}
