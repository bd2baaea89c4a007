// Stand-in of the host bot's Main: the one host. Plain game state; module switches and run changes are recorded.
package com.github.manolo8.darkbot;

import com.github.manolo8.darkbot.backpage.BackpageManager;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.ConfigEntity;
import com.github.manolo8.darkbot.core.api.GameAPI;
import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.itf.Installable;
import com.github.manolo8.darkbot.core.manager.FacadeManager;
import com.github.manolo8.darkbot.core.manager.GalaxyManager;
import com.github.manolo8.darkbot.core.manager.GuiManager;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.manager.SettingsManager;
import com.github.manolo8.darkbot.core.manager.StarManager;
import com.github.manolo8.darkbot.extensions.features.FeatureRegistry;
import eu.darkbot.api.PluginAPI;
import eu.darkbot.api.extensions.Module;
import eu.darkbot.api.managers.BotAPI;
import eu.darkbot.api.managers.EventBrokerAPI;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class Main implements PluginAPI, BotAPI {
    public static final GameAPI API = new GameAPI();

    public final Config config = new Config();
    public final MapManager mapManager = new MapManager();
    public final HeroManager hero;
    public final GuiManager guiManager = new GuiManager();
    public final FacadeManager facadeManager = new FacadeManager();
    public final StarManager starManager = new StarManager();
    public final SettingsManager settingsManager = new SettingsManager();
    public final FeatureRegistry featureRegistry = new FeatureRegistry();
    public final GalaxyManager galaxySpinner = new GalaxyManager();
    public final EventBrokerAPI eventBroker = new EventBrokerAPI();
    public final BackpageManager backpage = new BackpageManager();
    public long lastRefresh;
    public boolean running = true;
    /** The module active before the current one. */
    public Module previousModule;
    private Module module;
    private final Set<Object> installed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final java.util.Map<Class<?>, Object> created = new java.util.HashMap<>();

    public Main() {
        new ConfigEntity(config);
        hero = new HeroManager(this);
    }

    /** Installs a legacy feature once. */
    public void install(Object feature) {
        if (feature instanceof Installable i && installed.add(feature)) i.install(this);
    }

    @Override
    public <M extends Module> M setModule(M module) {
        if (module != this.module) {
            Requests.add("setModule " + module.getClass().getSimpleName());
            previousModule = this.module;
            install(module);
            this.module = module;
        }
        return module;
    }

    @Override
    public Module getModule() {
        return module;
    }

    public void setRunning(boolean running) {
        Requests.add("setRunning " + running);
        this.running = running;
    }

    /** The host object of that type, or one built by constructor injection (kept for the next ask). */
    @Override
    public <T> T requireInstance(Class<T> type) {
        for (Object o : new Object[]{this, hero, mapManager.entities, starManager, facadeManager.slotBars, galaxySpinner,
                eventBroker, config, mapManager, guiManager, facadeManager, settingsManager, featureRegistry, backpage})
            if (type.isInstance(o)) return type.cast(o);
        Object o = created.get(type);
        if (o == null) created.put(type, o = create(type));
        return type.cast(o);
    }

    @Override
    public <T> T requireAPI(Class<T> type) {
        return requireInstance(type);
    }

    /** A new instance, its constructor's parameters resolved from this host. */
    public <T> T create(Class<T> type) {
        try {
            Constructor<?> c = Arrays.stream(type.getConstructors())
                    .max((a, b) -> a.getParameterCount() - b.getParameterCount())
                    .orElseThrow(() -> new IllegalArgumentException("No public constructor: " + type.getName()));
            Object[] args = Arrays.stream(c.getParameterTypes()).map(this::requireInstance).toArray();
            return type.cast(c.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
