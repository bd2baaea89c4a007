// Stand-in of the host bot's Lazy: only what the plugin uses.
package com.github.manolo8.darkbot.core.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Holds the last value sent and passes each sent value to the listeners. */
public class Lazy<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
    private volatile T value;

    public void send(T value) {
        this.value = value;
        for (Consumer<T> l : listeners) l.accept(value);
    }

    public void add(Consumer<T> listener) {
        listeners.add(listener);
    }

    public T get() {
        return value;
    }
}
