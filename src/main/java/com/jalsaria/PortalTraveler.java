/*
 * Replaces the inherited map traveler's portal jumper with one that throttles and delays jump
 * attempts. SmartPortalJumper.jump ignores removed portals and calls made within 500 ms of its
 * last jump. It waits while a portal is unclickable, or not yet jumpable within 20 s of the last
 * jump. After 5 s on the same unclickable portal it clicks the portal's location, then again every
 * 10 s.
 */
package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.SettingsManager;
import com.github.manolo8.darkbot.modules.utils.MapTraveler;
import com.github.manolo8.darkbot.modules.utils.PortalJumper;

public class PortalTraveler extends MapTraveler {

    public PortalTraveler(Main main) {
        super(main);
        // The inherited jumper field is swapped right after the parent constructor, so every jump
        // made through this traveler goes through SmartPortalJumper.
        this.jumper = new SmartPortalJumper(main);
    }

    static class SmartPortalJumper extends PortalJumper {
        private long lastJumpTime;
        private final SettingsManager settingsManager;
        private final HeroManager hero;

        private Portal pendingPortal;
        private long retryTime;

        public SmartPortalJumper(Main main) {
            super(main.hero);
            this.settingsManager = main.settingsManager;
            this.hero = main.hero;
        }

        @Override
        public void jump(Portal portal) {
            if (portal.removed) return;
            if (System.currentTimeMillis() - lastJumpTime < 500) {
                return;
            }

            // wait while the portal isn't jumpable yet or isn't clickable
            if (System.currentTimeMillis() - lastJumpTime <= 20_000 && !isJumpable(portal) || !portal.clickable.enabled) {
                // click the portal's location if it stays unclickable
                if (portal != pendingPortal) {
                    // A newly seen portal starts a 5 s grace period before any click.
                    pendingPortal = portal;
                    retryTime = System.currentTimeMillis() + 5_000;
                } else if (System.currentTimeMillis() > retryTime && !portal.clickable.enabled) {
                    this.hero.drive.clickCenter(true, portal.locationInfo.now);
                    retryTime = System.currentTimeMillis() + 10_000;
                }

                return;
            }

            portal.trySelect(false);
            lastJumpTime = System.currentTimeMillis();
        }

        /**
         * Jumpable means the portal is not already jumping and the hero is on the settings'
         * current map. On top of that, nextMap must be -1, the portal target must be unknown, or
         * the target id must differ from nextMap.
         */
        private boolean isJumpable(Portal portal) {
            return !portal.isJumping &&
                    this.hero.map.id == this.settingsManager.currMap &&
                    (this.settingsManager.nextMap == -1 || portal.target == null || this.settingsManager.nextMap != portal.target.id);
        }
    }

}
