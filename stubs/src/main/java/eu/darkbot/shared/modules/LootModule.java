// Stand-in of the host API's shared LootModule: safety first, then kills what shouldKill accepts at getRadius, else roams.
package eu.darkbot.shared.modules;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.utils.Drive;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.modules.utils.NpcAttacker;
import com.github.manolo8.darkbot.modules.utils.SafetyFinder;
import eu.darkbot.api.PluginAPI;
import eu.darkbot.api.extensions.Module;
import eu.darkbot.api.game.entities.Npc;
import eu.darkbot.api.game.other.Lockable;

import java.util.Comparator;

public class LootModule implements Module {
    protected final Main main;
    protected final HeroManager hero;
    protected final Drive drive;
    protected final NpcAttacker attack;
    protected final SafetyFinder safety;

    public LootModule(PluginAPI api) {
        main = api.requireInstance(Main.class);
        hero = main.hero;
        drive = hero.drive;
        attack = new NpcAttacker(main);
        safety = new SafetyFinder(main);
    }

    @Override
    public void onTickModule() {
        if (!safety.tick()) return;
        if (findTarget()) {
            moveToAnSafePosition();
            ignoreInvalidTarget();
            attack.tryLockAndAttack();
        } else {
            hero.roamMode();
            if (!drive.isMoving()) drive.moveRandom();
        }
    }

    @Override
    public String getStatus() {
        return safety.escape != null ? safety.status() : attack.hasTarget() ? attack.status() : "Roaming";
    }

    /** The closest npc shouldKill accepts. */
    protected boolean findTarget() {
        attack.target = main.mapManager.entities.npcs.stream().filter(n -> !n.removed && shouldKill(n))
                .min(Comparator.comparingDouble(n -> n.locationInfo.distance(hero))).orElse(null);
        return attack.hasTarget();
    }

    protected boolean shouldKill(Npc npc) {
        return ((com.github.manolo8.darkbot.core.entities.Npc) npc).npcInfo.kill;
    }

    protected double getRadius(Lockable target) {
        return attack.modifyRadius(((Npc) target).getInfo().getRadius());
    }

    /** Circles the target at getRadius. */
    protected void moveToAnSafePosition() {
        var t = attack.target;
        drive.move(Location.of(t.locationInfo.now, t.locationInfo.now.angle(hero.locationInfo.now) + 0.2, getRadius(t)));
    }

    /** Leaves a target another ship already attacks. */
    protected void ignoreInvalidTarget() {
        var t = attack.target;
        if (t != null && main.mapManager.entities.ships.stream().anyMatch(s -> s.isAttacking(t))) attack.target = null;
    }
}
