/*
 * Drives laser attacks on the follow module's target, timing every key press against wall-clock
 * fields. tickAttack is the per-tick entry. It ignores a missing or FakeNpc target, reselects when
 * the map does not see the target as targeted, and otherwise attacks unless the followed ship is
 * the map's target. attackTarget works through a priority chain that schedules presses through
 * scheduleAttack. chooseAttackKey records which special ammo it picked so that later ticks notice
 * when the choice should change.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.NpcExtra;
import com.github.manolo8.darkbot.core.api.Capability;
import com.github.manolo8.darkbot.core.entities.BattleStation;
import com.github.manolo8.darkbot.core.entities.Entity;
import com.github.manolo8.darkbot.core.entities.FakeNpc;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.MapManager;
import com.github.manolo8.darkbot.core.objects.facades.SettingsProxy;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.core.objects.slotbars.SlotBar;
import com.github.manolo8.darkbot.core.utils.Drive;
import com.github.manolo8.darkbot.utils.MathUtils;
import com.jalsaria.modules.follow.FollowModule;

public class LaserAttackBase {
    protected final SettingsProxy settings;
    protected final CategoryBar categoryBar;
    protected Main main;
    protected MapManager mapManager;
    protected HeroManager hero;
    protected Drive drive;
    private final FollowModule followModule;
    public Entity target;
    /**
     * Set to 4 seconds after a target selection when a ship ability is configured.
     */
    protected Long abilityUntil;
    protected long lastTargetSelectTime;
    /**
     * nextAttackTime gates attackTarget entirely. nextSabTime is the point after which a periodic
     * re-press is allowed.
     */
    protected long nextAttackTime;
    protected long rsbActivatedAt;
    protected long nextSabTime;
    /**
     * Grows with each periodic re-press, so the gap lengthens: 3000, 6000, 9000 ms and so on.
     */
    protected int attackCount;
    protected boolean targetSelected;
    protected boolean sabActive;
    /**
     * sabActive, rsbActive and pibActive mirror what chooseAttackKey last evaluated. attackTarget
     * compares them with fresh checks to detect when ammo should switch.
     */
    protected boolean rsbActive;
    /**
     * Shared by attackIfAttacked and the effect-325 branch, so their laser presses throttle each
     * other.
     */
    private long nextLaserTime;
    private boolean pibActive;
    /**
     * Filled by shouldUsePib so that chooseAttackKey can return the key found there.
     */
    private Character pibKey;

    private static final String PIB_ITEM_ID = "ammunition_laser_pib-100";


    public LaserAttackBase(Main main, FollowModule followModule) {
        this.main = main;
        this.mapManager = main.mapManager;
        this.hero = main.hero;
        this.drive = hero.drive;
        this.settings = main.facadeManager.settings;
        this.categoryBar = main.facadeManager.slotBars.categoryBar;
        this.followModule = followModule;
    }

    public String status() {
        // Example output: "Attacking S SAB" when the hero attacks a ship target with SAB chosen.
        return target != null
                ? "Attacking"
                + (target instanceof Ship && (hero.isAttacking(((Ship) target))) ? " S" : "")
                + (target.hasEffect(325) ? " Enemy used Berserker ability" : "")
                + (sabActive ? " SAB" : "")
                + (pibActive ? " PIB-100" : "")
                : "Idle";
    }

    public boolean hasTarget() {
        return target != null && !target.removed;
    }

    public void tickAttack() {
        if (this.target == null || this.target instanceof FakeNpc) {
            return;
        }

        // Reselecting also resets the attack counters, so the next attack starts from the
        // first-press branch.
        if (!mapManager.isTarget(this.target)) {
            selectNewTarget();
            return;
        }


        // The attack step is skipped while the followed ship itself is the map's current target.
        if (followModule.followedShip == null || !mapManager.isTarget(followModule.followedShip)) {
            attackTarget();
        }
    }

    void selectNewTarget() {
        // When the hero already holds this target from an earlier selection, the timer is
        // refreshed, which makes the 500 ms check below fail for this call.
        if (hero.target == target && targetSelected) {
            lastTargetSelectTime = System.currentTimeMillis();
        }
        attackCount = 0;
        nextAttackTime = 0;
        targetSelected = false;
        // Selection happens only within 800 units and at most once per 500 ms.
        if (hero.locationInfo.distance(target) < 800 && System.currentTimeMillis() - lastTargetSelectTime > 500) {
            if (target instanceof Ship) {
                hero.setTarget(((Ship) target));
            }
            selectTarget(true);
            lastTargetSelectTime = System.currentTimeMillis();
            if (main.config.LOOT.SHIP_ABILITY != null) abilityUntil = lastTargetSelectTime + 4000;
        }
    }

    public void attackIfAttacked() {
        // Returns unless a followed ship exists and the hero is attacking it.
        if (followModule.followedShip == null || !hero.isAttacking(followModule.followedShip))
            return;
        // At most one laser press per second.
        if (nextLaserTime < System.currentTimeMillis()) {
            Main.API.keyboardClick(main.facadeManager.settings.getCharCode(SettingsProxy.KeyBind.ATTACK_LASER));
            nextLaserTime = System.currentTimeMillis() + 1000;
        }
    }

    protected void attackTarget() {
        if (System.currentTimeMillis() < nextAttackTime) return;
        // enemy used berserker ability
        if (target.hasEffect(325)) {
            // Here the laser is pressed only while the target is locked, throttled to 800 ms. The
            // early return skips ammo changes entirely.
            if (hero.shipInfo.target == target.address
                    && nextLaserTime < System.currentTimeMillis()) {
                Main.API.keyboardClick(main.facadeManager.settings.getCharCode(SettingsProxy.KeyBind.ATTACK_LASER));
                nextLaserTime = System.currentTimeMillis() + 800;
            }
            return;
        }

        if (!targetSelected) {
            targetSelected = true;
            // First attack after selection: press the chosen key, then wait 1.5 s, with the
            // periodic re-press held back a further 5 s.
            scheduleAttack(1500, 5000, true);
        } else if (shouldUseSab() != sabActive || shouldUseRsb() != rsbActive || shouldUsePib() != pibActive) {
            // A different special-ammo decision triggers a quick re-press after only 250 ms to
            // switch ammo.
            scheduleAttack(250, 5000, true);
        } else if (!isTargetLockedOn(target)) {
            // Not locked yet: press the laser key, or reselect when the API lacks full keybind
            // support.
            scheduleAttack(1500, 5000, false);
        } else if (target instanceof BattleStation
                || ((Ship) target).health.hpDecreasedIn(1500)
                || target.hasEffect(EffectManager.Effect.NPC_ISH)
                || hero.locationInfo.distance(target) > 700) {
            // While things progress, or the target is farther than 700, the periodic re-press is
            // only postponed by 2 s. Any target not a BattleStation is cast to Ship here.
            nextSabTime = Math.max(nextSabTime, System.currentTimeMillis() + 2000);
        } else if (System.currentTimeMillis() > nextSabTime) {
            // Otherwise re-press the laser with a growing gap before the next periodic press.
            scheduleAttack(1500, ++attackCount * 3000L, false);
        }
    }

    private boolean isTargetLockedOn(Entity target) {
        // Locked means the hero's selected target matches and its heading is within 0.2 of the
        // direction to the target.
        return hero.shipInfo.target == target.address
                && MathUtils.angleDiff(hero.shipInfo.angle, hero.locationInfo.now.angle(target.locationInfo.now)) < 0.2;
    }

    private void scheduleAttack(long set, long sab, boolean chooseKey) {
        // Example: at time t with set 1500 and sab 5000, nextAttackTime is t + 1500 and
        // nextSabTime is at least t + 6500. Math.max keeps any later value already there.
        this.nextAttackTime = System.currentTimeMillis() + set;
        this.nextSabTime = Math.max(this.nextSabTime, this.nextAttackTime + sab);

        if (chooseKey) {
            Main.API.keyboardClick(chooseAttackKey());
        } else if (Main.API.hasCapability(Capability.ALL_KEYBINDS_SUPPORT)) {
            Main.API.keyboardClick(settings.getCharCode(SettingsProxy.KeyBind.ATTACK_LASER));
        } else {
            selectTarget(false);
        }
    }

    private boolean shouldUseSab() {
        // SAB never applies to battle stations or NPCs flagged NO_SAB. Otherwise the hero's shield
        // must be at or below PERCENT, the target's shield must exceed NPC_AMOUNT, and any
        // configured condition must hold.
        if (!main.config.LOOT.SAB.ENABLED) return false;
        if (target instanceof BattleStation) return false;
        if (isNpcTarget() && ((Npc) target).npcInfo.extra.has(NpcExtra.NO_SAB)) return false;

        Config.Loot.Sab sab = main.config.LOOT.SAB;
        return hero.health.shieldPercent() <= sab.PERCENT
                && ((Ship) target).health.shield > sab.NPC_AMOUNT
                && (sab.CONDITION == null || sab.CONDITION.get(main).toBoolean());
    }

    private boolean shouldUseRsb() {
        if (!main.config.LOOT.RSB.ENABLED || main.config.LOOT.RSB.KEY == null) return false;
        // NPCs need the USE_RSB extra; players need USE_RSB_ON_PLAYERS.
        if (isNpcTarget() && !((Npc) target).npcInfo.extra.has(NpcExtra.USE_RSB)) return false;

        if (!isNpcTarget()
                && !this.followModule.settings.MISCELLANEOUS.USE_RSB_ON_PLAYERS) return false;

        // The configured RSB key is mapped to a slot; without an item in that slot, RSB is not
        // used.
        SettingsProxy.KeyBind rsb = main.facadeManager.settings.getKeyBind(main.config.LOOT.RSB.KEY);
        SlotBar.Slot slot = main.facadeManager.slotBars.getSlot(rsb);
        if (slot == null || slot.item == null) return false;
        sab: {
            // rsbActivatedAt is refreshed only for an activatable item whose last refresh is over
            // a second old. The result is true only within 50 ms of a refresh. Example: refresh at
            // t gives true at t + 30, false at t + 500, and a new refresh with true at t + 1001.
            Boolean isActivable = categoryBar.findItemById(slot.item.id).map(i -> i.activatable).orElse(false);
            if (!isActivable) break sab;
            if (rsbActivatedAt < System.currentTimeMillis() - 1000)
                rsbActivatedAt = System.currentTimeMillis();
        }
        return rsbActivatedAt > (System.currentTimeMillis() - 50);
    }

    private boolean shouldUsePib() {
        // Only the exact Ship class qualifies, so subclasses such as Npc are excluded. A target
        // with effect 85 is also excluded.
        if (!this.followModule.settings.MISCELLANEOUS.USE_PIB_ON_PLAYERS
                || target.getClass() != Ship.class
                || target.hasEffect(85))
            return false;

        // pibKey is null when PIB-100 is missing, unready or not on a slot, and then PIB is not
        // chosen.
        this.pibKey = ItemKeyBinder.findReadyKeyCode(PIB_ITEM_ID, CategoryBar.CategoryType.LASERS, main.facadeManager)
                .orElse(null);
        return pibKey != null;
    }

    private Character chooseAttackKey() {
        // Each assignment stores its check as it runs. Once one returns true, the flags after it
        // keep their values from the previous call.
        if (rsbActive = shouldUseRsb()) return main.config.LOOT.RSB.KEY;
        if (sabActive = shouldUseSab()) return main.config.LOOT.SAB.KEY;
        if (pibActive = shouldUsePib()) return pibKey;
        if (target == null) return main.config.LOOT.AMMO_KEY;
        // An NPC uses its own attack key when one is set, otherwise the default ammo key.
        if (isNpcTarget()) return ((Npc) target).npcInfo.attackKey == null ? main.config.LOOT.AMMO_KEY : ((Npc) target).npcInfo.attackKey;
        // Player targets prefer the module's hotkey before the default ammo key.
        if (this.followModule.settings.getHotkey() != null) return this.followModule.settings.getHotkey();
        return main.config.LOOT.AMMO_KEY;
    }

    public void selectTarget(boolean secondry) {
        selectEntity(secondry, target);
    }

    public void selectEntity(boolean secondry, Entity target) {
        target.trySelect(false);
    }

    private boolean isNpcTarget() {
        return target instanceof Npc;
    }
}
