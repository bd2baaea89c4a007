/*
 * Drives combat helpers and blacklight boosters from per-tick calls: tick presses the EMP, ISH,
 * leech and solace keys when health, target, wave and cooldown conditions hold, and useComboRepair
 * overrides the pet gear while hull is being repaired. The last-use timestamps are shared, so EMP
 * and ISH each wait three seconds after the other fires. updateBoosterInfo copies active and
 * offered boosters into the config's ETERNAL_INFO map, and selectBooster later reads the slot
 * indexes stored there to click a booster in the blacklight GUI. chooseBossKey estimates shield
 * capacity per formation and returns the configured key for the formation that fits.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.types.suppliers.PetGearSupplier;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.PetManager;
import com.github.manolo8.darkbot.core.objects.Gui;
import com.github.manolo8.darkbot.core.objects.facades.EternalBlacklightProxy;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.jalsaria.modules.eternal.EternalConfig;
import com.jalsaria.modules.eternal.EternalGate;
import com.jalsaria.modules.eternal.EternalInfo;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class EternalController {
    /**
     * Minimum gap in milliseconds between EMP presses (41 s), measured from lastEmpAt.
     */
    private static final int EMP_COOLDOWN = 41_000;
    /**
     * ISH gap in milliseconds; useIsh halves it to 30.5 s when TURBO_MINE_CPU is set.
     */
    private static final int ISH_COOLDOWN = 61_000;
    /**
     * Horizontal pixel step between booster slots; slot 1 is clicked at x = 125 and slot 2 at x =
     * 230.
     */
    private static final int BOOSTER_SLOT_WIDTH = 105;

    private final Main main;
    private final HeroManager hero;
    private final EternalGate eternalGate;
    private final EternalConfig config;
    private final PetManager petManager;
    private final CategoryBar categoryBar;
    private final EternalBlacklightProxy blacklight;
    private final Gui blacklightGui;

    /**
     * Earliest time selectBooster may act again: 200 ms after a normal pass, 1 s after a booster
     * pick.
     */
    private long nextCheck = 0;
    /**
     * Flips on each selectBooster pass that reaches the click step, so opening the selection and
     * picking a booster alternate.
     */
    private boolean panelToggled;
    private long lastEmpAt;
    private long lastIshAt;
    /**
     * Leech key stays unpressed until this time: 15 min + 1 s past the last tick the effect was
     * seen, or 30 s after a press.
     */
    private long leechUntil;
    /**
     * End of the current combo repair hold window; 0 means no window is running.
     */
    private long comboRepairUntil;

    public EternalController(Main main, EternalGate eternalGate, EternalConfig config) {
        this.main = main;
        this.hero = main.hero;
        this.eternalGate = eternalGate;
        this.config = config;
        this.petManager = main.guiManager.pet;
        this.categoryBar = main.facadeManager.slotBars.categoryBar;
        this.blacklight = main.facadeManager.blacklightGate;
        this.blacklightGui = main.guiManager.blacklightGate;
    }

    /**
     * EMP runs before ISH, so if both qualify in one tick EMP fires and ISH is then blocked by the
     * three-second gap after lastEmpAt.
     */
    public void tick(int wave) {
        useEmp();
        useIsh();
        useLeech(wave);
        useSolace();
    }

    /**
     * Returns true whenever it set the pet override this call. Because && binds tighter than ||,
     * an unexpired hold window alone is enough; otherwise the gear needs no active cooldown, HP
     * rising within the last 2 s, and more than 150 000 HP missing. If none apply, the window
     * resets to 0. When repair is disabled or the gear is absent, the method returns false without
     * touching the window.
     */
    public boolean useComboRepair() {
        if (config.PET.REPAIR && petManager.hasGear(PetGearSupplier.Gears.COMBO_REPAIR)) {
            // keeps the combo repair gear for at least 5 seconds once started
            if (comboRepairUntil > System.currentTimeMillis()
                    || !petManager.hasCooldown(PetManager.PetBuff.COMBO_REPAIR_CD)
                    && main.hero.health.hpIncreasedIn(2000) && main.hero.health.maxHp - main.hero.health.hp > 150_000) {
                main.guiManager.pet.setOverride(PetGearSupplier.Gears.COMBO_REPAIR.getId());
                // The deadline is set only on the first activation, so later calls inside the
                // window do not extend it past 5 s.
                if (comboRepairUntil == 0) comboRepairUntil = System.currentTimeMillis() + 5 * 1000;
                return true;
            }
            comboRepairUntil = 0;
        }
        return false;
    }


    private void useSolace() {
        // Presses solace only when HP is at or below 62 %.
        if (config.SOLACE.KEY != null && !(main.hero.health.hpPercent() > 0.62)) {
            // If the solace item is not found on the category bar, orElse(true) still lets the key
            // be pressed.
            if (categoryBar.findItemById("ability_solace").map(item -> item.available).orElse(true)) {
                Main.API.keyboardClick(config.SOLACE.KEY);
            }
        }
    }

    private void useEmp() {
        // With no key or no trigger names configured, EMP is never used.
        if (config.EMP.KEY == null || config.EMP.NPC_TYPE_TRIGGER.isEmpty()) return;
        if (!eternalGate.attacker.hasTarget()) return;
        // Fires only when HP is at or below HEALTH_BELOW, at least 3 s have passed since ISH, the
        // EMP gap has elapsed, the target is attacking the hero, and the target's username
        // contains a trigger name, compared case-insensitively.
        if (!(main.hero.health.hpPercent() > config.EMP.HEALTH_BELOW)
                && lastIshAt + 3000 <= System.currentTimeMillis()
                && lastEmpAt + EMP_COOLDOWN <= System.currentTimeMillis()
                && eternalGate.attacker.target.isAttacking(hero)
                && config.EMP.NPC_TYPE_TRIGGER
                .stream()
                .anyMatch(t -> eternalGate.attacker.target.playerInfo.username.toLowerCase(Locale.ROOT)
                        .contains(t.getName().toLowerCase(Locale.ROOT)))) {
            Main.API.keyboardClick(config.EMP.KEY);
            lastEmpAt = System.currentTimeMillis();
        }
    }

    private void useIsh() {
        if (config.ISH.KEY == null || config.ISH.NPC_TYPE_TRIGGER.isEmpty()) return;
        if (!eternalGate.attacker.hasTarget()) return;
        if (!(main.hero.health.hpPercent() > config.ISH.HEALTH_BELOW)
                && lastEmpAt + 3000 <= System.currentTimeMillis()
                && lastIshAt + (config.ISH.TURBO_MINE_CPU ? ISH_COOLDOWN / 2 : ISH_COOLDOWN) <= System.currentTimeMillis()
                && eternalGate.attacker.target.isAttacking(hero)
                && config.ISH.NPC_TYPE_TRIGGER
                .stream()
                .anyMatch(t -> eternalGate.attacker.target.playerInfo.username.toLowerCase(Locale.ROOT)
                        .contains(t.getName().toLowerCase(Locale.ROOT)))) {
            Main.API.keyboardClick(config.ISH.KEY);
            lastIshAt = System.currentTimeMillis();
        }
    }

    private void useLeech(int wave) {
        // Each tick the effect is visible pushes the next allowed press 15 min + 1 s ahead.
        if (main.hero.hasEffect(EffectManager.Effect.ENERGY_LEECH)) {
            leechUntil = System.currentTimeMillis() + 15 * 60 * 1000 + 1000;
        }
        // Waves are compared within cycles of 51. With START_USING_AT_WAVE = 10 and EVERY_CYCLE
        // set, the key is pressed only at waves 10, 61, 112…; without EVERY_CYCLE, any wave from
        // 10 on qualifies.
        int startCycle = config.LEECH.START_USING_AT_WAVE % 51;
        int currentCycle = wave % 51;
        if (config.LEECH.KEY != null && wave >= config.LEECH.START_USING_AT_WAVE  && (!config.LEECH.EVERY_CYCLE || startCycle == currentCycle) &&
                !main.hero.hasEffect(EffectManager.Effect.ENERGY_LEECH) && leechUntil <= System.currentTimeMillis()) {
            Main.API.keyboardClick(config.LEECH.KEY);
            // After a press, wait 30 s before retrying in case the effect never appears.
            leechUntil = System.currentTimeMillis() + 30 * 1000;
        }
    }

    /**
     * For each active booster, the best option is the offered booster in the same category with
     * the highest percentage. Any change to the current or next percentage marks the entry for
     * notification.
     */
    public void updateBoosterInfo() {
        blacklight.activeBoosters.forEach(active -> {
            // Creates an entry the first time a category is seen.
            EternalInfo info = config.ETERNAL_INFO.computeIfAbsent(active.category, k -> new EternalInfo());
            EternalBlacklightProxy.Booster next = blacklight.boostersOptions.stream()
                    .filter(it -> active.category.equals(it.category))
                    .max(Comparator.comparingInt(it -> it.percentage))
                    .orElse(null);

            if (info.currentBoost != active.percentage) {
                info.currentBoost = active.percentage;
                info.boostActive = true;
            }
            if (next != null) {
                if (info.nextBoost != next.percentage) {
                    info.nextBoost = next.percentage;
                    info.boostActive = true;
                }
            } else {
                if (info.nextBoost != 0) {
                    info.nextBoost = 0;
                    info.boostActive = true;
                }
            }
            // 1-based position of the chosen option in boostersOptions; with no option,
            // indexOf(null) gives -1, so this stores 0, which selectBooster skips.
            info.usedBoost = blacklight.boostersOptions.indexOf(next) + 1;
        });
        // Drops entries with an empty key, a key containing "ERROR", or a current boost outside
        // ±100 000.
        config.ETERNAL_INFO.entrySet().removeIf(e -> e.getKey().isEmpty()
                || e.getKey().contains("ERROR")
                || e.getValue().currentBoost > 100000
                || e.getValue().currentBoost < -100000);

        // Each changed entry has its flag cleared and is reported to the config once by key.
        config.ETERNAL_INFO.entrySet().stream()
                .filter(e -> e.getValue().boostActive)
                .peek(e -> e.getValue().boostActive = false)
                .forEach(e -> config.notifyChanged(e.getKey()));
    }

    public void selectBooster() {
        if (System.currentTimeMillis() < nextCheck) return;
        nextCheck = System.currentTimeMillis() + 200;

        // When show reports false, the toggle is reset so the next open begins with the selection
        // click.
        if (!blacklightGui.show(blacklight.boosterPoints > 0)) {
            panelToggled = false;
            return;
        }

        // With no booster points left, nothing is clicked even though the panel is shown.
        if (blacklight.boosterPoints <= 0) return;

        // alternates between opening the booster selection and picking a booster
        if (panelToggled = !panelToggled) {
            blacklightGui.click(235, 35);
            return;
        }

        // Picks the lowest priority − nextBoost, and on a tie the higher nextBoost. Example: A
        // (priority 5, next 3) scores 2 and B (priority 4, next 1) scores 3, so A's slot is
        // clicked.
        config.ETERNAL_INFO.entrySet().stream()
                .filter(e -> e.getValue().usedBoost != 0)
                .min(Comparator.comparingInt((Map.Entry<String, EternalInfo> e) -> e.getValue().priority - e.getValue().nextBoost)
                        .thenComparing(it -> -it.getValue().nextBoost))
                .ifPresent(it -> clickBoosterSlot(it.getValue().usedBoost));
        nextCheck = System.currentTimeMillis() + 1_000;
    }

    private void clickBoosterSlot(int slot) {
        // Every slot is clicked at the same y = 220; only x depends on the slot.
        blacklightGui.click(BOOSTER_SLOT_WIDTH * slot + 20, 220);
    }

    /**
     * Ordered by rising shield multiplier (0.75, 1.0, 1.2, 1.85), so chooseBossKey tries the
     * weakest-shield formation first.
     */
    private final ShipFormation[] SHIP_TYPES = new ShipFormation[] {
            ShipFormation.DRILL, ShipFormation.BAT, ShipFormation.HEART, ShipFormation.RING
    };

    /**
     * Returns null when the formation id is unknown, and DRILL's key when max shield is 1 or less.
     * Otherwise it picks the first formation in SHIP_TYPES whose estimated max shield exceeds 95 %
     * of the current shield and has a key. Example: in RING with max shield 185 000, the base is
     * 100 000; at 80 000 shield (76 000), DRILL's 75 000 fails and BAT's 100 000 passes. If none
     * passes, RING's key is returned, which may be null.
     */
    public Character chooseBossKey() {
        ShipFormation currentShip = ShipFormation.of(hero.formationId);
        if (currentShip == null) return null;

        if (hero.health.maxShield <= 1) return getBossKey(ShipFormation.DRILL);

        // Removes the current formation's multiplier to get the base max shield.
        double maxShield = hero.health.maxShield / currentShip.getShieldMultiplier();

        for (ShipFormation targetShip : SHIP_TYPES) {
            if (hero.health.shield * 0.95d < maxShield * targetShip.getShieldMultiplier()) {
                Character key = getBossKey(targetShip);
                if (key != null) return key;
            }
        }
        return getBossKey(ShipFormation.RING);
    }

    private Character getBossKey(ShipFormation targetShip) {
        // The default branch covers RING and any formation outside SHIP_TYPES.
        switch (targetShip) {
            case HEART: return config.BOSS.HEART;
            case BAT: return config.BOSS.BAT;
            case DRILL: return config.BOSS.DRILL;
            default: return config.BOSS.RING;
        }
    }

    /**
     * of() maps a formation id to its ordinal, so the declaration order must match the ids.
     * Constants without an argument keep a shield multiplier of 1.0.
     */
    public enum ShipFormation {
        STANDARD,
        TURTLE(1.100),
        ARROW,
        LANCE,
        STAR,
        PINCER,
        DOUBLE_ARROW(0.800),
        DIAMOND,
        CHEVRON,
        MOTH,
        CRAB,
        HEART(1.200),
        BARRAGE,
        BAT,
        RING(1.850),
        DRILL(0.750),
        VETERAN(0.800),
        DOME(1.300),
        WHEEL,
        X,
        WAVY,
        MOSQUITO;

        private double shieldMultiplier = 1.0;

        ShipFormation() {
        }

        ShipFormation(double shieldMultiplier) {
            this.shieldMultiplier = shieldMultiplier;
        }

        public double getShieldMultiplier() {
            return shieldMultiplier;
        }

        /**
         * Item id in the drone formations category, e.g. VETERAN is "drone_formation_f-veteran".
         */
        public String getId() {
            return "drone_formation_f-" + name().toLowerCase(Locale.ROOT);
        }

        /**
         * Ids outside the declared range return null instead of throwing.
         */
        public static ShipFormation of(int id) {
            if (id < 0 || id >= values().length) return null;
            return values()[id];
        }
    }

}
