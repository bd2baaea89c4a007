package com.jalsaria;

import com.github.manolo8.darkbot.Main;
import com.github.manolo8.darkbot.config.Config;
import com.github.manolo8.darkbot.config.types.suppliers.PetGearSupplier;
import com.github.manolo8.darkbot.core.entities.Npc;
import com.github.manolo8.darkbot.core.manager.HeroManager;
import com.github.manolo8.darkbot.core.manager.PetManager;
import com.github.manolo8.darkbot.core.utils.Location;
import com.github.manolo8.darkbot.modules.utils.NpcAttacker;
import com.jalsaria.modules.GalaxyModule.GalaxyState;

/**
 * Pet kamikaze for the gate modules: the hero circles the target so the npcs bunch up, then the pet
 * goes out with the kamikaze gear, with the kamikaze settings of HadesSettings.
 */
public class MovementController {

    private final HeroManager hero;
    private final PetManager pet;
    private final NpcTracker npcTracker;
    private final HadesSettings settings;

    public KamikazeState kamikazeState = KamikazeState.GATHERING;
    public final CooldownTimer kamikazeTask;
    // Past this time in a gate, GalaxyModule switches to its end gate config.
    public long jumpDeadline;

    private GalaxyState state;
    private boolean recovering;

    public MovementController(Main main, NpcTracker npcTracker, HadesSettings settings) {
        this.hero = main.hero;
        this.pet = main.guiManager.pet;
        this.npcTracker = npcTracker;
        this.settings = settings;
        // The cooldown is read once, so a changed setting only applies to a new controller.
        this.kamikazeTask = new CooldownTimer(settings.getKamikazeCooldown());
    }

    /**
     * Needs enough flagged npcs (a swarm, the corner ones, those waiting at the center, or a
     * battleground wait), npcs that stopped spawning 3 s ago, and hp and shield in range.
     */
    public boolean canKamikaze() {
        int min = settings.getKamikazeMinNpcs();
        // Short-circuit order matters: isHealthy updates the recovering flag only when kamikaze is
        // enabled and no check is pending, so the hysteresis state can go stale meanwhile.
        return settings.isKamikazeEnabled() && !npcTracker.isCheckPending(3000) && isHealthy()
                && (npcTracker.hasKamikazeSwarm(min) || npcTracker.hasCornerKamikazes(min)
                || npcTracker.hasWaitCenterCount(min) || npcTracker.isInBattlegroundWait());
    }

    /**
     * The pet goes out once at least the minimum npcs are within 1000 at a spread under 500, and
     * stays out 10 s; otherwise it is kept in.
     */
    public void kamikaze(NpcAttacker attacker) {
        Npc target = attacker.target;
        Location center = target.locationInfo.now;
        // Aims 0.3 rad past the hero's current angle at the npc's radius, so each tick moves the
        // hero further round the target.
        hero.drive.move(Location.of(center, center.angle(hero.locationInfo.now) + 0.3, target.npcInfo.radius));

        // Asks for one fewer than the minimum, e.g. a minimum of 3 passes 2 to
        // hasEnoughNpcsWithin.
        if (kamikazeTask.isReady() && npcTracker.hasEnoughNpcsWithin(1000, settings.getKamikazeMinNpcs() - 1)
                && npcTracker.isSpreadTight(500)) {
            kamikazeTask.tryTrigger();
        }

        // The 10 s window counts from the trigger, so the pet stays out even when the npc checks
        // above fail.
        if (kamikazeTask.wasTriggeredWithin(10_000)) {
            kamikazeState = KamikazeState.RELEASED;
            pet.setOverride(PetGearSupplier.Gears.KAMIKAZE);
            pet.setEnabled(true);
        } else {
            // The pet goes in for both GATHERING and COOLDOWN, so between releases this method
            // never leaves it out.
            kamikazeState = kamikazeTask.isReady() ? KamikazeState.GATHERING : KamikazeState.COOLDOWN;
            pet.setEnabled(false);
        }
    }

    /**
     * Leaving KAMIKAZE drops the kamikaze gear.
     */
    public void setState(GalaxyState state) {
        // The Integer cast selects that overload of setOverride; a bare null would match both
        // overloads and not compile.
        if (this.state == GalaxyState.KAMIKAZE && state != GalaxyState.KAMIKAZE)
            pet.setOverride((Integer) null);
        this.state = state;
    }

    /**
     * Hysteresis: stops below either range's min, goes on once both reach their max.
     */
    private boolean isHealthy() {
        Config.PercentRange hp = settings.getKamikazeHpRange(), shield = settings.getKamikazeShieldRange();
        double hpPercent = hero.health.hpPercent(), shieldPercent = hero.health.shieldPercent();
        // While recovering, both must reach their max, e.g. with hp 65-90, hp 85 after a drop to
        // 60 still counts as recovering.
        recovering = recovering ? hpPercent < hp.max || shieldPercent < shield.max
                : hpPercent < hp.min || shieldPercent < shield.min;
        return !recovering;
    }

    public enum KamikazeState {
        GATHERING,
        RELEASED,
        COOLDOWN;

        @Override
        public String toString() {
            return "kamikaze " + name().toLowerCase();
        }
    }
}
