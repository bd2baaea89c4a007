/*
 * Fires emergency items for the hero and tracks where the followed ship last stood near a portal.
 * tick first uses the anti-Z1 CPU while the hero is infected. It goes further only when HP fell in
 * the last two seconds and some ship other than the followed one, within 750 units, is attacking
 * the hero. In that case it fires the Orcus ability, ISH and EMP below their HP thresholds.
 * shouldJumpToPortal must run each tick so that its cached portal and timestamps stay current, and
 * jumpToPortal reuses the portal it left behind.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.manager.EffectManager;
import com.github.manolo8.darkbot.core.objects.slotbars.CategoryBar;
import com.github.manolo8.darkbot.modules.utils.PortalJumper;
import com.jalsaria.modules.follow.FollowModule;
import com.jalsaria.modules.follow.config.FollowConfig;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class FollowLifeSaver {
    public static final String EMP_ITEM_ID = "ammunition_specialammo_emp-01";
    public static final String ISH_ITEM_ID = "equipment_extra_cpu_ish-01";
    public static final String ANTI_Z1_ITEM_ID = "equipment_extra_cpu_anti-z1";
    private final FollowModule followModule;
    private final Main main;
    private final List<Portal> portals;
    /**
     * Despite the names, lastSpecialItemUse, lastOrcusUse and lastAntiZ1Use hold the earliest time
     * the item may be used again: each callback stores now plus a cooldown.
     */
    private long lastSpecialItemUse;
    private final PortalJumper portalJumper;
    private long lastOrcusUse;
    private long lastAntiZ1Use;
    /**
     * Both timestamps are written only by shouldJumpToPortal while the previous ship is still
     * present, and they are read there once that ship is gone.
     */
    public long lastPortalSeenAt;
    public long lastMoveAt;
    private Portal nearestPortal;

    public FollowLifeSaver(Main main, FollowModule followModule) {
        this.main = main;
        this.followModule = followModule;
        this.portals = main.mapManager.entities.portals;
        this.portalJumper = new PortalJumper(main.hero);
    }

    public void tick(){
        FollowConfig config = followModule.settings;
        if(config.MISCELLANEOUS.USE_ANTI_Z1 && followModule.hero.hasEffect(EffectManager.Effect.INFECTION)){
            // The ten-second wait is armed only when a key was actually pressed, so a missing or
            // unready item is retried on the next tick.
            if(lastAntiZ1Use < System.currentTimeMillis()){
                useItem(ANTI_Z1_ITEM_ID, CategoryBar.CategoryType.CPUS, () -> lastAntiZ1Use = System.currentTimeMillis() + 10000L);
            }
        }

        // Without HP loss in the last 2000 ms nothing below runs, so the other items are never
        // used while the hero is not taking damage.
        if(!main.hero.health.hpDecreasedIn(2000)){
            return;
        }

        // check if any other ship (or alien, if enabled) attacks hero
        boolean shouldUse = (config.LIFE_SAVER.USE_ON_ALIENS
                ? Stream.concat(followModule.ships.stream(), followModule.npcs.stream())
                : followModule.ships.stream()
        ).noneMatch(x -> followModule.followedShip != x
                && (!(x instanceof Npc)
                || !config.LIFE_SAVER.RESPECT_EXTRA_FLAGS
                || ((Npc) x).npcInfo.extra.has(FollowExtraFlags.USE_LIFE_SAVER))
                && x.isAttacking(main.hero)
                && x.locationInfo.distance(main.hero) < 750);
        // shouldUse is true when no entity matched the attacker test, which returns early. An
        // entity counts as an attacker if it is not the followed ship, targets the hero and is
        // closer than 750. An NPC also needs the USE_LIFE_SAVER extra, but only when
        // RESPECT_EXTRA_FLAGS is on.
        if (shouldUse) return;

        // A threshold of 0 turns the item off. After a successful use, lastOrcusUse becomes now +
        // 1000, so the next attempt comes at least one second later.
        if(config.LIFE_SAVER.USE_ORCUS_ABILITY_AT != 0 && main.hero.health.hpPercent() < config.LIFE_SAVER.USE_ORCUS_ABILITY_AT) {
            if (lastOrcusUse < System.currentTimeMillis()) {
                useItem("ability_orcus_assimilate", CategoryBar.CategoryType.SHIP_ABILITIES, () -> lastOrcusUse = System.currentTimeMillis() + 1000L);
            }
        }

        if(config.LIFE_SAVER.USE_ISH_AT != 0 && main.hero.health.hpPercent() < config.LIFE_SAVER.USE_ISH_AT) {
            useItemWithCooldown(ISH_ITEM_ID);
        }


        // ISH and EMP share lastSpecialItemUse. If ISH fires on this tick, EMP is skipped for the
        // next 3000 ms.
        if(config.LIFE_SAVER.USE_EMP_AT != 0 && main.hero.health.hpPercent() < config.LIFE_SAVER.USE_EMP_AT) {
            useItemWithCooldown(EMP_ITEM_ID);
        }

    }

    private void useItemWithCooldown(String id) {
        if (this.lastSpecialItemUse < System.currentTimeMillis()) {
            useItem(id, CategoryBar.CategoryType.SPECIAL_ITEMS, () -> lastSpecialItemUse = System.currentTimeMillis() + 3000L);
        }
    }

    /**
     * ifUsed runs only when ItemKeyBinder reports a key press, so cooldowns start only after a
     * real use.
     */
    private void useItem(String id, CategoryBar.CategoryType category, Runnable ifUsed) {
        if (ItemKeyBinder.useItem(id, category, main.facadeManager)) {
            ifUsed.run();
        }
    }

    public void jumpToPortal() {
        portalJumper.travelAndJump(nearestPortal);
    }

    public boolean shouldJumpToPortal() {
        // A portal that has been removed from the map is dropped so it cannot trigger a jump.
        if(nearestPortal != null && nearestPortal.removed){
            nearestPortal = null;
        }
        // Once the followed ship has vanished, the decision rests on data cached while it was
        // still visible.
        if(followModule.previousShip == null || followModule.previousShip.removed){
            if (
                    followModule.settings.MISCELLANEOUS.FOLLOW_MASTER_MAP
                    && lastMoveAt + 120_000L > System.currentTimeMillis()
                            && lastPortalSeenAt + 15_000L > System.currentTimeMillis()
                            && nearestPortal != null) {
                // Example: with map following on, the ship last moved 30 s ago and a portal was
                // seen 5 s ago, so both windows (120 s and 15 s) hold and the answer is true.
                return true;
            }  else {
                return false;
            }
        } else {

            // Movement refreshes lastMoveAt, so a ship that has stood still for over two minutes
            // no longer counts as having left through a portal.
            if(followModule.previousShip.locationInfo.isMoving()){
                lastMoveAt = System.currentTimeMillis();
            }
            // Picks the closest portal within 1000 units of the followed ship, or null when none
            // is that close.
            nearestPortal = portals.stream()
                    .filter(portal -> portal.locationInfo.distance(followModule.previousShip) < 1000)
                    .min(Comparator.comparingDouble(portal -> portal.locationInfo.distance(followModule.previousShip)))
                    .orElse(null);
            if (nearestPortal != null) {
                // lastPortalSeenAt advances only while a portal is near, so the 15-second window
                // counts from the last tick the ship stood close to one.
                lastPortalSeenAt = System.currentTimeMillis();
            }
            return false;
        }
    }
}
