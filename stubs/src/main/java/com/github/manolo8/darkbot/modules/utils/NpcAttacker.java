// Stand-in of the host bot's NpcAttacker: selects the target, then turns lasers on (ammo key).
package com.github.manolo8.darkbot.modules.utils;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.utils.MathUtils;

public class NpcAttacker {
    protected final Main main;
    protected final HeroManager hero;
    public Npc target;
    private long laserAt;

    public NpcAttacker(Main main) {
        this.main = main;
        this.hero = main.hero;
    }

    public boolean hasTarget() {
        return target != null && !target.removed;
    }

    public void doKillTargetTick() {
        if (!hasTarget()) return;
        if (hero.shipInfo.target != target.address) {
            target.trySelect(false);
        } else if (!hero.isAttacking(target) && System.currentTimeMillis() - laserAt > 1000) {
            Main.API.keyboardClick(main.config.LOOT.AMMO_KEY);
            hero.attacking = true;
            laserAt = System.currentTimeMillis();
        }
    }

    public void tryLockAndAttack() {
        doKillTargetTick();
    }

    /** Three quarters of the radius while the target moves away from the hero. */
    public double modifyRadius(double radius) {
        if (!hasTarget() || !target.locationInfo.isMoving()) return radius;
        double away = target.locationInfo.now.angle(hero.locationInfo.now) + Math.PI;
        return MathUtils.angleDiff(target.locationInfo.angle, away) < Math.PI / 2 ? radius * 0.75 : radius;
    }

    public String status() {
        return hasTarget() ? "Killing " + target.playerInfo.username : "Idle";
    }
}
