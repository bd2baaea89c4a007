// Stand-in of the host bot's plugin runner: builds the plugin's features on one host, loads a scene, ticks and prints.
package com.github.manolo8.darkbot.runner;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.SafetyInfo;
import com.github.manolo8.darkbot.core.api.Capability;
import com.github.manolo8.darkbot.core.api.Requests;
import com.github.manolo8.darkbot.core.entities.Barrier;
import com.github.manolo8.darkbot.core.entities.BattleStation;
import com.github.manolo8.darkbot.core.entities.Box;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.FakeNpc;
import com.github.manolo8.darkbot.core.entities.MapNpc;
import com.github.manolo8.darkbot.core.entities.Mine;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Pet;
import com.github.manolo8.darkbot.core.entities.PlutusGenerator;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.entities.bases.BaseHeadquarters;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.objects.Map;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.Item;
import com.github.manolo8.darkbot.core.objects.slotbars.SlotBar;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.FeatureDefinition;
import com.github.manolo8.darkbot.extensions.plugins.Plugin;
import com.github.manolo8.darkbot.gui.SettingsWindow;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import eu.darkbot.api.config.types.DisplayFlag;
import eu.darkbot.api.extensions.Drawable;
import eu.darkbot.api.extensions.MapGraphics;
import eu.darkbot.api.extensions.Module;
import eu.darkbot.api.extensions.Task;
import eu.darkbot.api.game.other.Locatable;
import eu.darkbot.api.managers.GameLogAPI;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Args: scene.json [module (simple or full class name)] [ticks, default 10]; or --settings feature [scene.json].
 * Prints, per tick, each feature's status and the requests it made.
 */
public class Runner {
    private static final Gson GSON = new Gson();
    private final Main main = new Main();
    private final java.util.Map<Object, String> features = new LinkedHashMap<>();
    private final java.util.Map<Object, Object> configs = new LinkedHashMap<>();
    private final Set<DisplayFlag> display = EnumSet.noneOf(DisplayFlag.class);
    private JsonObject scene = new JsonObject();
    private HttpServer server;
    private long tickMs = 100;

    public static void main(String[] args) throws Exception {
        Runner r = new Runner();
        boolean settings = args.length > 0 && args[0].equals("--settings");
        String sceneFile = settings ? (args.length > 2 ? args[2] : null) : (args.length > 0 ? args[0] : null);
        if (sceneFile != null) r.load(GSON.fromJson(Files.readString(Path.of(sceneFile)), JsonObject.class));
        r.build();
        if (settings) {
            Object f = r.find(args[1]);
            if (r.configs.get(f) == null) throw new IllegalArgumentException("No config for " + args[1]);
            SettingsWindow.open(r.configs.get(f));
        } else {
            r.run(args.length > 1 ? args[1] : null, args.length > 2 ? Integer.parseInt(args[2]) : 10);
            if (r.server != null) r.server.stop(0);
        }
    }

    /** The host, a scene given as json text, and every feature of plugin.json built on it (for tests and tries). */
    public Runner(String sceneJson) throws Exception {
        load(GSON.fromJson(sceneJson, JsonObject.class));
        build();
    }

    private Runner() {}

    public Main main() { return main; }

    /** The built feature of that class, simple name or label. */
    @SuppressWarnings("unchecked")
    public <T> T feature(String name) throws Exception { return (T) find(name); }

    /** The requests and exceptions of that feature since the last call, taken out. */
    public List<String> lines(Object feature) {
        List<String> l = out.remove(feature);
        return l == null ? List.of() : l;
    }

    /** Builds every feature of plugin.json as the host does, registering each with its definition. */
    void build() throws Exception {
        Plugin.Definition def = GSON.fromJson(new InputStreamReader(
                Runner.class.getClassLoader().getResourceAsStream("plugin.json"), StandardCharsets.UTF_8), Plugin.Definition.class);
        Plugin plugin = new Plugin(def);
        for (String name : def.features) {
            try {
                Class<?> c = Class.forName(name);
                var legacy = c.getAnnotation(com.github.manolo8.darkbot.extensions.features.Feature.class);
                var api = c.getAnnotation(eu.darkbot.api.extensions.Feature.class);
                String label = legacy != null ? legacy.name() : api != null ? api.name() : c.getSimpleName();
                main.featureRegistry.register(c, new FeatureDefinition<>(label, plugin));
                Object f = main.create(c);
                features.put(f, label);
                call(f, "install", () -> main.install(f));
                Type type = configType(c);
                if (type != null) call(f, "setConfig", () -> setConfig(f, type));
            } catch (Throwable e) {
                System.out.println("feature " + name + " not built: " + e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setConfig(Object f, Type type) throws Exception {
        JsonObject all = scene.getAsJsonObject("configs");
        JsonElement json = all == null ? null : all.has(f.getClass().getName()) ? all.get(f.getClass().getName()) : all.get(f.getClass().getSimpleName());
        Object config;
        if (json != null) config = GSON.fromJson(json, type);
        else {
            var ctor = ((Class<?>) type).getDeclaredConstructor();
            ctor.setAccessible(true);
            config = ctor.newInstance();
        }
        configs.put(f, config);
        ((Configurable) f).setConfig(config);
    }

    /** T of Configurable<T> on the class or a superclass. */
    private static Type configType(Class<?> c) {
        for (; c != null; c = c.getSuperclass())
            for (Type t : c.getGenericInterfaces())
                if (t instanceof ParameterizedType p && p.getRawType() == Configurable.class && p.getActualTypeArguments()[0] instanceof Class)
                    return p.getActualTypeArguments()[0];
        return null;
    }

    private Object find(String name) throws Exception {
        for (Object f : features.keySet())
            if (f.getClass().getName().equals(name) || f.getClass().getSimpleName().equals(name) || features.get(f).equals(name)) return f;
        return main.create(Class.forName(name.contains(".") ? name : "com.github.manolo8.darkbot.modules." + name));
    }

    void run(String moduleName, int ticks) throws Exception {
        System.out.println("== setup");
        if (moduleName != null) {
            Object m = find(moduleName);
            call(m, "setModule", () -> main.setModule((Module) m));
        }
        print();
        for (int t = 1; t <= ticks; t++) {
            System.out.println("== tick " + t);
            tick(t);
            print();
            moveHero();
            if (tickMs > 0) Thread.sleep(tickMs);
        }
    }

    /** One tick: the scene's events, the active module, every task and drawable. */
    public void tick(int t) {
        {
            for (JsonElement e : scene.has("events") ? scene.getAsJsonArray("events") : new com.google.gson.JsonArray()) {
                JsonObject ev = e.getAsJsonObject();
                if (ev.get("tick").getAsInt() == t)
                    call(main.eventBroker, "event", () -> main.eventBroker.sendEvent(new GameLogAPI.LogMessageEvent(ev.get("log").getAsString())));
            }
            Module module = main.getModule();
            if (module != null) call(module, "tick", () -> {
                if (main.running) module.onTickModule();
                else module.onTickStopped();
            });
            for (Object f : features.keySet()) {
                if (f instanceof Task task) {
                    call(f, "task", task::onTickTask);
                    call(f, "background", task::onBackgroundTick);
                }
                if (f instanceof Drawable d) call(f, "draw", () -> d.onDraw(new Graphics()));
            }
        }
    }

    private final java.util.Map<Object, List<String>> out = new LinkedHashMap<>();

    private interface Call {
        void run() throws Exception;
    }

    /** Runs one call into a feature, keeping the requests it made (and its exception). */
    private void call(Object owner, String what, Call c) {
        List<String> lines = out.computeIfAbsent(owner, k -> new ArrayList<>());
        lines.addAll(Requests.drain());
        try {
            c.run();
        } catch (Throwable e) {
            lines.add("! " + what + ": " + e);
            StackTraceElement[] st = e.getStackTrace();
            for (StackTraceElement s : st)
                if (s.getClassName().startsWith("com.jalsaria") || s == st[0]) lines.add("!   at " + s);
        }
        Requests.drain().forEach(r -> lines.add("> " + r));
    }

    private void print() {
        Module active = main.getModule();
        List<Object> shown = new ArrayList<>(features.keySet());
        if (active != null && !features.containsKey(active)) shown.add(active);
        out.keySet().stream().filter(o -> !shown.contains(o)).forEach(shown::add);
        for (Object o : shown) {
            String label = o == main.eventBroker ? "events" : features.getOrDefault(o, o.getClass().getSimpleName());
            String status = "";
            if (o instanceof Module m) {
                try {
                    status = ": " + (o == active && main.running ? m.getStatus() : m.getStoppedStatus());
                } catch (Throwable e) {
                    status = ": ! status " + e;
                }
            }
            List<String> lines = out.computeIfAbsent(o, k -> new ArrayList<>());
            var def = main.featureRegistry.getFeatureDefinition(o);
            if (def != null) def.getIssues().getIssues().forEach(i -> lines.add("issue " + i.level + ": " + i.title));
            if (lines.isEmpty() && status.isEmpty()) continue;
            System.out.println("[" + label + "]" + (o == active ? " (active)" : "") + status);
            lines.forEach(l -> System.out.println("    " + l));
        }
        out.clear();
    }

    /** The hero flies toward the drive's destination at its speed. */
    private void moveHero() {
        var hero = main.hero;
        Location now = hero.locationInfo.now, dest = hero.drive.destination;
        double step = Math.min(now.distance(dest), hero.shipInfo.speed * tickMs / 1000.0);
        if (step > 0) {
            Location next = Location.of(now, now.angle(dest), step);
            hero.locationInfo.update(next.x, next.y);
        } else hero.locationInfo.update(now.x, now.y);
    }

    /** Records what the plugin draws. */
    private class Graphics implements MapGraphics {
        @Override public void setColor(Color color) { Requests.add("draw color #" + Integer.toHexString(color.getRGB() & 0xFFFFFF)); }

        @Override public void setColor(String name) { Requests.add("draw color " + name); }

        @Override public boolean hasDisplayFlag(DisplayFlag flag) { return display.contains(flag); }

        @Override public void drawOvalCentered(Locatable pos, double size, boolean fill) {
            Requests.add("draw oval " + Locatable.of(pos.getX(), pos.getY()) + " size " + size + (fill ? " filled" : ""));
        }

        @Override public void drawString(Locatable pos, String text, double offsetY, StringAlign align) {
            Requests.add("draw text '" + text + "' at " + Locatable.of(pos.getX(), pos.getY()) + " offset " + offsetY + " " + align);
        }

        @Override public void drawString(double x, double y, String text, StringAlign align) {
            Requests.add("draw text '" + text + "' at " + Math.round(x) + "," + Math.round(y) + " " + align);
        }
    }

    // ---- scene ----

    /** One entity of the scene, flat. */
    static class E {
        int id, factionId, formationId, hullId, typeId;
        Long address;
        String name = "", kind, type, target, runMode, cbsMode;
        double x, y, speed, angle, radius = -1;
        Double destX, destY;
        int hp, maxHp, shield, maxShield;
        long hpDown, hpUp, shDown, shUp, timer;
        Integer to, map;
        boolean removed, ish, heal, jumping, invisible, notClickable;
        List<String> effects = List.of();
        JsonObject info;
    }

    private final java.util.Map<Entity, E> loaded = new LinkedHashMap<>();

    /**
     * Scene keys: tickMs, width, height; maps [{id, name, gg, links}]; hero, npcs, ships, portals, boxes, mines,
     * barriers, avoids, bases, stations, generators, safeties: flat entities (E; hero adds map; hpDown.. = ms ago;
     * target = an entity id or "hero"; npcs add info = their npc-table row); items [{id, category, quantity, slot,
     * premium, available, availableIn, activated, ...}]; display; capabilities; preferred [[x1, y1, x2, y2]];
     * host {...} merged into Main's public fields; configs {FeatureClass: config}; events [{tick, log}].
     */
    void load(JsonObject s) {
        scene = s;
        if (s.has("tickMs")) tickMs = s.get("tickMs").getAsLong();
        if (s.has("width")) MapManager.internalWidth = s.get("width").getAsInt();
        if (s.has("height")) MapManager.internalHeight = s.get("height").getAsInt();
        if (s.has("host")) merge(s.getAsJsonObject("host"), main);
        if (s.has("maps")) main.starManager.maps.addAll(list(s, "maps", Map.class));
        if (s.has("display")) list(s, "display", String.class).forEach(d -> display.add(DisplayFlag.valueOf(d)));
        if (s.has("capabilities")) list(s, "capabilities", String.class).forEach(c -> Main.API.capabilities.add(Capability.valueOf(c)));
        if (s.has("backpage")) serve(s.getAsJsonObject("backpage"));
        if (s.has("preferred")) com.github.manolo8.darkbot.config.ConfigEntity.INSTANCE.getOrCreatePreferred().rects.addAll(list(s, "preferred", double[].class));

        var ents = main.mapManager.entities;
        var hero = main.hero;
        E h = s.has("hero") ? GSON.fromJson(s.get("hero"), E.class) : new E();
        if (h.id == 0) h.id = -1;
        fill(hero, h);
        hero.locationInfo.speed = 0;
        hero.map = main.starManager.byId(h.map == null ? -1 : h.map);
        main.settingsManager.currMap = hero.map.id;
        hero.drive.destination.set(h.x, h.y);

        for (E d : list(s, "npcs", E.class)) {
            Npc n = fill("map".equals(d.kind) ? new MapNpc() : "fake".equals(d.kind) ? new FakeNpc() : new Npc(), d);
            n.npcInfo = main.config.LOOT.NPC_INFOS.computeIfAbsent(d.name, k -> new com.github.manolo8.darkbot.config.NpcInfo());
            if (d.info != null) merge(d.info, n.npcInfo);
            n.ish = d.ish;
            ents.npcs.add(n);
        }
        for (E d : list(s, "ships", E.class)) ents.ships.add(fill("pet".equals(d.kind) ? new Pet() : new Ship(), d));
        for (E d : list(s, "portals", E.class)) {
            Portal p = fill(new Portal(), d);
            p.typeId = d.typeId;
            p.target = d.to == null ? null : main.starManager.byId(d.to);
            p.isJumping = d.jumping;
            ents.portals.add(p);
        }
        for (E d : list(s, "boxes", E.class)) {
            Box b = fill(new Box(), d);
            b.type = d.type;
            b.boxInfo = main.config.COLLECT.BOX_INFOS.computeIfAbsent(d.type, k -> new com.github.manolo8.darkbot.config.BoxInfo());
            ents.boxes.add(b);
        }
        for (E d : list(s, "mines", E.class)) ents.mines.add(fill(new Mine(), d));
        for (E d : list(s, "barriers", E.class)) ents.barriers.add(barrier(d));
        for (E d : list(s, "avoids", E.class)) main.mapManager.avoids.add(barrier(d));
        for (E d : list(s, "bases", E.class)) ents.basePoints.add(fill("hq".equals(d.kind) ? new BaseHeadquarters() : new Entity(), d));
        for (E d : list(s, "stations", E.class)) {
            BattleStation b = fill(new BattleStation(), d);
            b.hullId = d.hullId;
            b.info.username = d.name;
            b.info.factionId = d.factionId;
            ents.battleStations.add(b);
        }
        for (E d : list(s, "generators", E.class)) {
            PlutusGenerator g = fill(new PlutusGenerator(), d);
            g.healType = d.heal;
            ents.staticEntities.add(g);
        }
        for (E d : list(s, "safeties", E.class)) {
            SafetyInfo si = new SafetyInfo();
            si.x = d.x;
            si.y = d.y;
            if (d.radius >= 0) si.radius = d.radius;
            if (d.type != null) si.type = SafetyInfo.Type.valueOf(d.type);
            if (d.runMode != null) si.runMode = com.github.manolo8.darkbot.modules.utils.SafetyFinder.Escaping.valueOf(d.runMode);
            if (d.cbsMode != null) si.cbsMode = SafetyInfo.CbsMode.valueOf(d.cbsMode);
            si.entity = loaded.keySet().stream().filter(e -> e.id == d.id && d.id != 0).findFirst().orElseGet(() -> fill(new Entity(), d));
            main.mapManager.safeties.add(si);
        }
        for (JsonElement el : s.has("items") ? s.getAsJsonArray("items") : new com.google.gson.JsonArray()) {
            JsonObject o = el.getAsJsonObject();
            Item item = GSON.fromJson(o, Item.class);
            var bars = main.facadeManager.slotBars;
            bars.categoryBar.categories.computeIfAbsent(CategoryBar.CategoryType.valueOf(o.get("category").getAsString()),
                    k -> new CategoryBar.Category()).items.add(item);
            if (o.has("slot")) bars.standardBar.slots.add(slot(o.get("slot").getAsInt(), item));
            if (o.has("premium")) bars.premiumBar.slots.add(slot(o.get("premium").getAsInt(), item));
        }
        // targets: an entity id, or "hero"
        loaded.forEach((e, d) -> {
            if (e instanceof Ship ship && d.target != null)
                ship.shipInfo.target = d.target.equals("hero") ? hero.address
                        : loaded.keySet().stream().filter(o -> String.valueOf(o.id).equals(d.target)).mapToLong(o -> o.address).findFirst().orElse(0);
        });
        if (hero.shipInfo.target != 0)
            hero.target = ents.ships.stream().filter(o -> o.address == hero.shipInfo.target).findFirst()
                    .orElse(ents.npcs.stream().filter(o -> o.address == hero.shipInfo.target).findFirst().orElse(null));
    }

    /** The game's web pages on loopback (the backpage setting points here): path -> file; each request is recorded. */
    private void serve(JsonObject pages) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath().substring(1), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Requests.add("backpage " + ex.getRequestMethod() + " " + ex.getRequestURI().toString().substring(1) + (body.isEmpty() ? "" : " " + body));
            byte[] page = pages.has(path) ? Files.readAllBytes(Path.of(pages.get(path).getAsString())) : new byte[0];
            ex.sendResponseHeaders(pages.has(path) ? 200 : 404, page.length == 0 ? -1 : page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        System.setProperty("backpage.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private Barrier barrier(E d) {
        Barrier b = fill(new Barrier(), d);
        if (d.radius >= 0) b.radius = d.radius;
        return b;
    }

    private static SlotBar.Slot slot(int n, Item item) {
        SlotBar.Slot slot = new SlotBar.Slot();
        slot.slotNumber = n;
        slot.item = item;
        return slot;
    }

    private <T extends Entity> T fill(T e, E d) {
        loaded.put(e, d);
        e.id = d.id;
        e.address = d.address != null ? d.address : d.id;
        e.removed = d.removed;
        e.clickable.enabled = !d.notClickable;
        e.locationInfo.now.set(d.x, d.y);
        e.locationInfo.last.set(d.x, d.y);
        e.locationInfo.angle = d.angle;
        e.locationInfo.speed = d.speed;
        for (String f : d.effects)
            e.effects.add(f.matches("-?\\d+") ? Integer.parseInt(f) : EffectManager.Effect.valueOf(f).id);
        if (e instanceof Ship s) {
            long now = System.currentTimeMillis();
            s.health.hp = d.hp;
            s.health.maxHp = d.maxHp;
            s.health.shield = d.shield;
            s.health.maxShield = d.maxShield;
            if (d.hpDown > 0) s.health.hpDecreasedAt = now - d.hpDown;
            if (d.hpUp > 0) s.health.hpIncreasedAt = now - d.hpUp;
            if (d.shDown > 0) s.health.shDecreasedAt = now - d.shDown;
            if (d.shUp > 0) s.health.shIncreasedAt = now - d.shUp;
            s.shipInfo.angle = d.angle;
            s.shipInfo.speed = d.speed;
            s.shipInfo.destination.now.set(d.destX != null ? d.destX : d.x, d.destY != null ? d.destY : d.y);
            s.shipInfo.destination.last.set(d.x, d.y);
            s.shipInfo.destination.angle = d.angle;
            s.playerInfo.username = d.name;
            s.playerInfo.factionId = d.factionId;
            s.formationId = d.formationId;
            s.invisible = d.invisible;
            if (d.timer > 0) s.setTimerTo(d.timer);
        }
        return e;
    }

    private static <T> List<T> list(JsonObject s, String key, Class<T> type) {
        List<T> l = new ArrayList<>();
        if (s.has(key)) s.getAsJsonArray(key).forEach(e -> l.add(GSON.fromJson(e, type)));
        return l;
    }

    /** Sets the object's public fields from the json: final objects are merged into, final collections/maps added to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void merge(JsonObject json, Object target) {
        for (var entry : json.entrySet()) {
            try {
                Field f = target.getClass().getField(entry.getKey());
                Object old = f.get(target);
                if (!Modifier.isFinal(f.getModifiers())) f.set(target, GSON.fromJson(entry.getValue(), f.getGenericType()));
                else if (old instanceof Collection c) c.addAll((Collection) GSON.fromJson(entry.getValue(), f.getGenericType()));
                else if (old instanceof java.util.Map m) m.putAll((java.util.Map) GSON.fromJson(entry.getValue(), f.getGenericType()));
                else merge(entry.getValue().getAsJsonObject(), old);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Scene: no field " + entry.getKey() + " in " + target.getClass().getSimpleName(), e);
            }
        }
    }
}
