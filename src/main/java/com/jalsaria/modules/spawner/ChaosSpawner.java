/*
 * Drives the hero to a point 800 units from the map corner nearest to it, pointed toward the
 * nearest portal, and uses alien CPUs from the slot bar there to spawn NPCs, which the inherited
 * loot logic then attacks. Each module tick reads CPU stock and cooldown again, checks safety,
 * nearby ships and avoid-tagged players, and then attacks, moves, waits or uses a CPU. The outcome
 * goes into state, which getStatus reports. Game log messages that match logPattern are summed per
 * token into logCounts and usageSummary, and onDraw shows them next to the used-CPU counter. The
 * constructor returns early, before main and the cached entity lists are set, when either signer
 * comparison fails.
 */
package com.jalsaria.modules.spawner;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.PlayerInfo;
import com.github.manolo8.darkbot.config.PlayerTag;
import com.github.manolo8.darkbot.config.types.Num;
import com.github.manolo8.darkbot.config.types.Option;
import com.github.manolo8.darkbot.config.types.Tag;
import com.github.manolo8.darkbot.config.types.TagDefault;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.itf.Configurable;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.extensions.features.Feature;
import com.github.manolo8.darkbot.extensions.features.FeatureDefinition;
import com.jalsaria.SignatureGuard;
import com.jalsaria.license.LicenseCheck;

import eu.darkbot.api.PluginAPI;
import eu.darkbot.api.events.EventHandler;
import eu.darkbot.api.events.Listener;
import eu.darkbot.api.extensions.Draw;
import eu.darkbot.api.extensions.Drawable;
import eu.darkbot.api.extensions.MapGraphics;
import eu.darkbot.api.extensions.Task;
import eu.darkbot.api.game.entities.Npc;
import eu.darkbot.api.game.items.Item;
import eu.darkbot.api.game.items.ItemFlag;
import eu.darkbot.api.game.items.ItemTimer;
import eu.darkbot.api.game.items.ItemUseResult;
import eu.darkbot.api.game.items.SelectableItem;
import eu.darkbot.api.game.other.Lockable;
import eu.darkbot.api.managers.EventBrokerAPI;
import eu.darkbot.api.managers.GameLogAPI;
import eu.darkbot.api.managers.HeroItemsAPI;
import eu.darkbot.shared.modules.LootModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Feature(name = "Chaos Spawner [KD]", description = "[KD Vexa-Donor only] Make sure to have desired Chaos CPUs to use on slotbar.")
@Draw(value = Draw.Stage.OVERLAY)
public class ChaosSpawner extends LootModule implements Configurable<ChaosSpawner.ChaosConfig>, Listener, Drawable, Task {

    /**
     * Group 1 is the first single digit in the message and group 2 is the whole token that starts
     * with SPC, SHD, HP or DMG and a dash, running up to whitespace or a dot. For example, "3 x
     * HP-ABC." gives group 1 "3" and group 2 "HP-ABC".
     */
    private static final Pattern logPattern = Pattern.compile("(\\d).*((SPC|SHD|HP|DMG)-([^\\s.])+)");
    /**
     * Running total per matched log token, keyed by the full token text such as "HP-ABC".
     */
    private final Map<String, Integer> logCounts = new HashMap<>();
    /**
     * Time until the first present, not-ready CPU becomes available, or null when there is none.
     * It is written on every module tick and getStatus reads it.
     */
    Double cpuCooldown;
    /**
     * Only a successful useItem result increments this, and onDraw draws nothing while it is zero.
     */
    private int cpusUsed;
    private String usageSummary = "";
    /**
     * Set at the end of most module ticks. The attack branch leaves it unchanged, so it keeps the
     * last value from the non-attack path.
     */
    private SpawnerState state = SpawnerState.WAITING_FOR_CPU_CD;
    /**
     * True when the hero is within 300 units of the corner point. shouldKill also reads it, so
     * aggressive NPCs are only taken on while the hero is at the corner.
     */
    private boolean nearCorner;

    private ChaosConfig config;
    private Main main;
    private HeroItemsAPI slotBars;
    private List<Portal> portals;
    /**
     * Earliest System.currentTimeMillis() value at which another CPU use may be tried. It is set
     * 1000 ms after each attempt, whether or not the attempt succeeded.
     */
    private long nextUseTime;
    private List<Ship> ships;
    private FeatureDefinition<ChaosSpawner> featureDefinition;

    public ChaosSpawner(PluginAPI api) {
        super(api);

        // Both guards compare the signers of a helper class with this class's signers. On a
        // mismatch the constructor returns before main, slotBars, portals, ships and
        // featureDefinition are assigned, and before the listener is registered.
        if (!Arrays.equals(SignatureGuard.class.getSigners(), this.getClass().getSigners())) return;
        if (!Arrays.equals(LicenseCheck.class.getSigners(), this.getClass().getSigners())) return;

        this.main = api.requireInstance(Main.class);
        this.slotBars = main.facadeManager.slotBars;
        this.portals = main.mapManager.entities.portals;
        this.ships = main.mapManager.entities.ships;
        this.featureDefinition = main.featureRegistry.getFeatureDefinition(this);

        // Registration is what lets onLogMessage receive game log events.
        api.requireAPI(EventBrokerAPI.class).registerListener(this);
    }

    @EventHandler
    public void onLogMessage(GameLogAPI.LogMessageEvent event) {
        Matcher matcher = logPattern.matcher(event.getMessage());
        if (matcher.find()) {
            Integer count = Integer.parseInt(matcher.group(1));
            String type = matcher.group(2);
            // A new token starts at its parsed count and a repeat adds to it. For example, "2
            // SHD-X" followed by "1 SHD-X" stores SHD-X:3.
            if (!this.logCounts.containsKey(type)) {
                this.logCounts.put(type, count);
            } else {
                this.logCounts.put(type, this.logCounts.get(type) + count);
            }
            // The summary is rebuilt from the HashMap after every match, so the order of its
            // entries is unspecified.
            this.usageSummary = this.logCounts.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(", "));
        }
    }

    @Override
    public void onTickTask() {
    }

    @Override
    public void onBackgroundTick() {
        LicenseCheck.verify(featureDefinition);
    }

    @Override
    public String getStatus() {
        // An active target takes priority over the spawner state, and a safety escape takes
        // priority over the other states.
        if (this.attack.hasTarget()) {
            return super.getStatus();
        } else if (this.state == SpawnerState.ESCAPING_SAFETY) {
            return this.safety.status();
        } else {
            // For example, WAITING_FOR_CPU_CD with a cooldown of 1500.7 reads "waiting for cpu cd:
            // 1500ms". intValue truncates the fraction, and the suffix is left off when
            // cpuCooldown is null.
            return this.state.toString() + (this.state == SpawnerState.WAITING_FOR_CPU_CD && this.cpuCooldown != null ? ": " + this.cpuCooldown.intValue() + "ms" : "");
        }
    }

    @Override
    public void setConfig(ChaosConfig config) {
        this.config = config;
    }

    @Override
    public void onTickModule() {
        if (!LicenseCheck.isDonor()) return;

        this.main.guiManager.pet.setEnabled(true);
        // When USE_SAFETY is on and safety.tick() returns false, the tick stops here, so no CPU is
        // used and no target is chosen during the escape.
        if (config.USE_SAFETY && !this.safety.tick()) {
            this.state = SpawnerState.ESCAPING_SAFETY;
            return;
        }

        // POSITIVE_QUANTITY limits each lookup to CPUs that are still in stock, so an empty
        // Optional means that tier is unusable.
        Optional<? extends Item> commonCpu = slotBars.getItem(SelectableItem.Cpu.ALIEN_CPU_COMMON, ItemFlag.POSITIVE_QUANTITY);
        Optional<? extends Item> rareCpu = slotBars.getItem(SelectableItem.Cpu.ALIEN_CPU_RARE, ItemFlag.POSITIVE_QUANTITY);
        Optional<? extends Item> legendCpu = slotBars.getItem(SelectableItem.Cpu.ALIEN_CPU_LEGEND, ItemFlag.POSITIVE_QUANTITY);

        boolean cpusAvailable = commonCpu.isPresent() || rareCpu.isPresent() || legendCpu.isPresent();

        // The cooldown comes from the first present CPU that is not ready and has a timer, checked
        // in common, rare, legend order. It is null when there is no such CPU.
        cpuCooldown = Stream.of(commonCpu, rareCpu, legendCpu)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(it -> !it.isReady())
                .flatMap(it -> it.getItemTimer().stream())
                .map(ItemTimer::getAvailableIn)
                .findFirst()
                .orElse(null);

        // Later checks override this default in sequence: no CPUs, then nearby ships, then an
        // avoid-tagged player, then moving to the corner. The last state assigned wins.
        SpawnerState nearestSpawnerState = SpawnerState.WAITING_FOR_CPU_CD;

        if (!cpusAvailable) {
            nearestSpawnerState = SpawnerState.CPUS_NOT_AVAILABLE;
        }

        // When a target exists the hero fights where it is, and state is not updated on this tick.
        if (this.findTarget()) {
            this.moveToAnSafePosition();
            this.ignoreInvalidTarget();
            this.attack.tryLockAndAttack();
        } else {
            if (!LicenseCheck.isDonor()) return;

            // Location of the portal nearest the hero, or the hero's own location when the map has
            // no portals.
            Location nearestPortal = this.portals.stream()
                    .min(Comparator.comparingDouble(po -> po.locationInfo.distance(this.main.hero)))
                    .map(p -> p.locationInfo.now)
                    .orElse(this.main.hero.locationInfo.now);

            Location cornerLocation = findCornerLocation();

            if (this.config.WAIT_AT_PORTAL && !cpusAvailable) { // only waits at the portal while no cpus are available
                // Moves only when the hero is more than 300 units from the portal, so no move is
                // issued once it is near.
                if (this.main.hero.locationInfo.distance(nearestPortal) > 300) {
                    this.main.hero.drive.move(nearestPortal);
                }
            } else {
                // The spawn point is 800 units from the nearest corner along
                // cornerLocation.angle(nearestPortal). The hero counts as near the corner within
                // 300 units of that point.
                Location difPoint = Location.of(cornerLocation, cornerLocation.angle(nearestPortal), 800);
                this.nearCorner = this.main.hero.locationInfo.distance(difPoint) < 300;

                // Any non-whitelisted ship closer than FROM_OTHERS_DISTANCE (800 by default)
                // blocks CPU use.
                if (this.ships.stream()
                        .filter(ship -> !isWhitelisted(ship))
                        .anyMatch(it -> it.locationInfo.distance(this.main.hero) < this.config.FROM_OTHERS_DISTANCE)) {
                    nearestSpawnerState = SpawnerState.PLAYERS_NEARBY;
                }

                // A visible avoid-tagged player overrides PLAYERS_NEARBY. Both states only block a
                // CPU use after the hero has reached the corner.
                if (hasAvoidedPlayer()) {
                    nearestSpawnerState = SpawnerState.PLAYERS_NEARBY_TAG;
                }

                // While the hero is moving, MOVING_TO_CORNER_POSITION replaces any player or
                // no-CPU state.
                if (!this.nearCorner) {
                    this.main.hero.drive.move(difPoint);
                    nearestSpawnerState = SpawnerState.MOVING_TO_CORNER_POSITION;
                } else {
                    // This guard stops a CPU use when no CPU is in stock, when less than 1000 ms
                    // have passed since the last attempt, or when players are nearby.
                    if (!cpusAvailable || nextUseTime >= System.currentTimeMillis() || nearestSpawnerState == SpawnerState.PLAYERS_NEARBY || nearestSpawnerState == SpawnerState.PLAYERS_NEARBY_TAG) {
                        state = nearestSpawnerState;
                        return;
                    }

                    // Picks the first in-stock tier in the order common, rare, legend, even if
                    // that tier is still on cooldown. It is never null here because cpusAvailable
                    // was true.
                    Item cpuToUse = Stream.of(commonCpu, rareCpu, legendCpu)
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .findFirst()
                            .orElse(null);

                    ItemUseResult result = slotBars.useItem(cpuToUse);
                    result.ifSuccessful(res -> this.cpusUsed++);
                    // The 1000 ms gap applies after failed uses as well as successful ones.
                    nextUseTime = System.currentTimeMillis() + 1000;
                }
            }

            state = nearestSpawnerState;
        }
    }

    /**
     * Returns whichever of the four internal map corners is nearest the hero. The hero's own
     * location is only a fallback, because the list is never empty.
     */
    private Location findCornerLocation() {
        List<Location> cornerLocations = new ArrayList<>();
        cornerLocations.add(new Location(0, 0));
        cornerLocations.add(new Location(0, MapManager.internalHeight));
        cornerLocations.add(new Location(MapManager.internalWidth, 0));
        cornerLocations.add(new Location(MapManager.internalWidth, MapManager.internalHeight));

        return cornerLocations.stream()
                .min(Comparator.comparingDouble(loc -> this.main.hero.locationInfo.distance(loc)))
                .orElse(this.main.hero.locationInfo.now);
    }

    @Override
    protected boolean shouldKill(Npc npc) {
        if (!LicenseCheck.isDonor()) return false;

        // Kills NPCs whose name contains "Chaos" but not "Protegit". Any NPC attacking the hero
        // also qualifies, but only while the hero is near the corner and ATTACK_AGGRESSIVE_NPC is
        // on.
        return (npc.getEntityInfo().getUsername().contains("Chaos")
                && !npc.getEntityInfo().getUsername().contains("Protegit"))
                || (this.nearCorner && this.config.ATTACK_AGGRESSIVE_NPC && npc.isAttacking(this.main.hero));
    }

    @Override
    protected double getRadius(Lockable lockable) {
        if (!(lockable instanceof Npc)) {
            throw new UnsupportedOperationException("LootModule doesn't support non-npc radius. Extend it and implement your own.");
        }

        // The NPC's own radius is raised to at least MINIMUM_ATTACK_RADIUS. For example, an NPC
        // radius of 500 with the default minimum becomes 580.
        double radius = Math.max(this.config.MINIMUM_ATTACK_RADIUS, ((Npc) lockable).getInfo().getRadius());
        double result = this.attack.modifyRadius(radius);
        // A radius that modifyRadius shrinks is only accepted once the target's hpPercent is 0.25
        // or lower. For example, 580 shrunk to 450 stays 580 at 0.6 and becomes 450 at 0.2.
        if (result < radius && lockable.getHealth().hpPercent() > 0.25) {
            return radius;
        }

        return result;
    }

    @Override
    public void onDraw(MapGraphics graphics) {
        // The overlay draws only while this module is the active one and at least one CPU has been
        // used.
        if (this.main.getModule() != this) return;
        if (this.cpusUsed <= 0) return;

        String text = "Used cpus: " + this.cpusUsed;
        if (!this.usageSummary.isEmpty()) {
            text += " - " + this.usageSummary;
        }

        graphics.setColor("text_dark");
        graphics.drawString(5, 40, text, MapGraphics.StringAlign.LEFT);
    }

    /**
     * Returns false when AVOID_TAG is unset. Otherwise it looks for a visible ship whose id
     * belongs to an avoid-tagged player; tagged players who are not visible map to null and are
     * skipped. A match that is also whitelisted does not count.
     */
    private boolean hasAvoidedPlayer() {
        if (this.config.AVOID_TAG == null) return false;

        return this.main.config.PLAYER_INFOS.values().stream()
                .filter(player -> this.config.AVOID_TAG.has(player))
                .map(player -> this.ships.stream().filter(ship -> ship.id == player.userId).findFirst().orElse(null))
                .anyMatch(player -> player != null && !isWhitelisted(player));
    }

    /**
     * Returns false when WHITELIST_TAG is unset. Otherwise it checks whether the ship's id matches
     * a player carrying the whitelist tag.
     */
    private boolean isWhitelisted(Ship ship) {
        if (this.config.WHITELIST_TAG == null) return false;

        return this.main.config.PLAYER_INFOS.values().stream()
                .filter(player -> this.config.WHITELIST_TAG.has(player))
                .anyMatch(player -> player.userId == ship.getId());
    }

    public enum SpawnerState {
        WAITING_FOR_CPU_CD,
        CPUS_NOT_AVAILABLE,
        MOVING_TO_CORNER_POSITION,
        ESCAPING_SAFETY,
        PLAYERS_NEARBY,
        PLAYERS_NEARBY_TAG;

        @Override
        public String toString() {
            // Produces the lowercase, space-separated status text, for example PLAYERS_NEARBY_TAG
            // becomes "players nearby tag".
            return this.name().toLowerCase(Locale.ROOT).replaceAll("_", " ");
        }
    }


    public static class ChaosConfig {
        @Option(value = "Minimum distance to others to spawn npcs")
        @Num(max = 2000)
        public int FROM_OTHERS_DISTANCE = 800;

        @Option(value = "Dont spawn if players visible")
        @Tag(TagDefault.NONE)
        public PlayerTag AVOID_TAG;

        @Option(value = "Whitelist - will ignore above settings")
        @Tag(TagDefault.NONE)
        public PlayerTag WHITELIST_TAG;

        @Option(value = "Wait at portal")
        public boolean WAIT_AT_PORTAL = true;
        @Option(value = "Kill aggressive npcs")
        public boolean ATTACK_AGGRESSIVE_NPC = true;
        @Option(value = "Respect safety settings")
        public boolean USE_SAFETY = true;

        @Option(value = "Minimum attack radius", description = "Minimum attack radius for every chaos NPC")
        @Num(max = 1000)
        public int MINIMUM_ATTACK_RADIUS = 580;
    }
}
