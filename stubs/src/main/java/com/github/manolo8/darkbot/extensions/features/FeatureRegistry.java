// Stand-in of the host bot's FeatureRegistry: only what the plugin and the runner call. Definitions by feature class.
package com.github.manolo8.darkbot.extensions.features;

import java.util.HashMap;
import java.util.Map;

public class FeatureRegistry {
    private final Map<Class<?>, FeatureDefinition<?>> features = new HashMap<>();

    public void register(Class<?> feature, FeatureDefinition<?> definition) {
        features.put(feature, definition);
    }

    /** Also works inside the feature's constructor. */
    @SuppressWarnings("unchecked")
    public <T> FeatureDefinition<T> getFeatureDefinition(T feature) {
        return (FeatureDefinition<T>) features.get(feature.getClass());
    }
}
