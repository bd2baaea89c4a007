/*
 * Decides when the hero should break off to repair and when it should switch ship configuration,
 * using thresholds on hull and shield. isHpLow and isRepairing share the repairing flag.
 * trySwitchMode sets modeSwitchReady, which isRepairing needs before it will end a repair, and
 * every isRepairing call made while not repairing clears it. markForKill and pressKeyWhileAiming
 * act on a given npc or ship apart from that state.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.ConfigEntity;
import com.github.manolo8.darkbot.config.NpcInfo;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Ship;
import com.github.manolo8.darkbot.core.manager.HeroManager;

import eu.darkbot.util.Timer;

public class SafetyController {

    private final HeroManager hero;

    private boolean repairing;
    private boolean modeSwitchReady;
    private long switchDelayUntil;
    private long nextKeyPress;

    private final HadesSettings config;
    private final Config.General.Safety safetyConfig;

    public SafetyController(HadesSettings config, Config.General.Safety safetyConfig) {
        this.hero = HeroManager.instance;
        this.config = config;
        this.safetyConfig = safetyConfig;
    }

    /**
     * Hysteresis: with a hull range of 0.3 to 0.8, repair starts at hp ≤ 0.3 and holds until hp
     * reaches 0.8.
     */
    public boolean isHpLow() {
        if (repairing) {
            repairing = hero.health.hpPercent() < config.getHullRange().max;
        }

        return this.repairing || (this.repairing = hero.health.hpPercent() <= config.getHullRange().min);
    }

    /**
     * Starts when hp is below the hull minimum or shield is below closeToDeathSh. It ends only
     * after a mode switch is ready and its delay has passed, and then when the shield dropped
     * within 1000, or when shield and hp are back above their targets.
     */
    public boolean isRepairing(double closeToDeathSh) {
        if (!repairing) {
            this.modeSwitchReady = false;
            return this.repairing = hero.health.hpPercent() < config.getHullRange().min
                    || hero.health.shieldPercent() < closeToDeathSh;
        }

        if (this.modeSwitchReady && this.switchDelayUntil < System.currentTimeMillis()) {
            if (hero.health.shDecreasedIn(1000)
                    || (hero.health.shieldPercent() >= Math.max(closeToDeathSh, safetyConfig.REPAIR_TO_SHIELD)
                        && hero.health.hpPercent() >= config.getHullRange().max)) {
                this.repairing = false;
            }
        }

        return this.repairing;
    }

    /**
     * The first failed setMode pushes readiness 750 ms out. Readiness also needs hp ≥ 0.5 and
     * shield ≥ 0.2 when both configs share CONFIG, or ≥ 0.95 otherwise.
     */
    public void trySwitchMode(Config.ShipConfig currentShipConfig, Config.ShipConfig nextShipConfig) {
        if (!this.modeSwitchReady) {
            if (!this.trySetMode(currentShipConfig))
                this.switchDelayUntil = System.currentTimeMillis() + 750;
            this.modeSwitchReady = this.trySetMode(currentShipConfig)
                    && System.currentTimeMillis() > this.switchDelayUntil
                    && hero.health.shieldPercent() >= (currentShipConfig.CONFIG == nextShipConfig.CONFIG ? .2 : .95)
                    && hero.health.hpPercent() >= .5;
        }

        if (this.modeSwitchReady) {
            this.modeTimer.disarm();
            if (!hero.isInMode(nextShipConfig)) {
                // An actual change of mode adds a 3 s delay, which isRepairing waits out before it
                // can end the repair.
                this.switchDelayUntil = System.currentTimeMillis() + 3000;
            }
            hero.setMode(nextShipConfig);
        }
    }

    /**
     * trySetMode arms this 10 s timer and reports success once it is inactive, even when setMode
     * keeps failing.
     */
    private final Timer modeTimer = Timer.get(10_000);

    private boolean trySetMode(Config.ShipConfig shipConfig) {
        if (!this.modeTimer.isArmed()) this.modeTimer.activate();

        return hero.setMode(shipConfig) || this.modeTimer.isInactive();
    }

    /**
     * Only npcs that are not yet marked for kill and whose radius is exactly 500 get changed. The
     * new settings are then sent under the npc's username.
     */
    public void markForKill(Npc npc, double radius) {
        NpcInfo npcInfo = npc.npcInfo;
        if (npcInfo.kill || npcInfo.radius != 500)
            return;

        npcInfo.kill = true;
        npcInfo.radius = radius;
        ConfigEntity.INSTANCE.getConfig().LOOT.MODIFIED_NPC.send(npc.playerInfo.username);
    }

    /**
     * Damage on the fighter while aiming at it, or a distance over 800, pushes the press 5 s out.
     * So the key fires only after 5 s of aiming within 800 without hp loss, then at most every 5
     * s.
     */
    public void pressKeyWhileAiming(Ship fighter) {
        if (this.config.getHotkey() == null || fighter == null) return;

        if ((fighter.health.hpDecreasedIn(5000) && hero.isAiming(fighter))
                || fighter.locationInfo.distance(hero) > 800)
            this.nextKeyPress = System.currentTimeMillis() + 5000;

        if (this.nextKeyPress < System.currentTimeMillis()) {
            Main.API.keyboardClick(this.config.getHotkey());
            this.nextKeyPress = System.currentTimeMillis() + 5000;
        }
    }

}
