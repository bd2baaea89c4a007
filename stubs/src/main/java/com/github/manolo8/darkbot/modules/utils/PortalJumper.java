// Stand-in of the host bot's PortalJumper: flies to a portal and jumps it (jump is recorded).
package com.github.manolo8.darkbot.modules.utils;

import com.github.manolo8.darkbot.core.entities.Portal;
import com.github.manolo8.darkbot.core.manager.HeroManager;

public class PortalJumper {
    protected final HeroManager hero;

    public PortalJumper(HeroManager hero) {
        this.hero = hero;
    }

    /** Moves to the portal; once within 150 of it, jump(portal). */
    public void travelAndJump(eu.darkbot.api.game.entities.Portal target) {
        Portal portal = (Portal) target;
        if (hero.locationInfo.distance(portal) > 150) {
            if (hero.drive.movingTo().distance(portal) > 50) hero.drive.move(portal);
        } else jump(portal);
    }

    public void jump(Portal portal) {
        hero.jumpPortal(portal);
    }
}
