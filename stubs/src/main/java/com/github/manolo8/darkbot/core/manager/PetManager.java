// Stand-in of the host bot's PetManager: only what the plugin calls. Changes are recorded.
package com.github.manolo8.darkbot.core.manager;

import com.github.manolo8.darkbot.config.types.suppliers.PetGearSupplier;
import com.github.manolo8.darkbot.core.api.Requests;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PetManager {
    public boolean enabled;
    /** Gear forced over the default one, null for none. */
    public Integer override;
    /** Gear ids the pet has, buff ids on cooldown. */
    public Set<Integer> gears = new HashSet<>(), cooldowns = new HashSet<>();

    public void setEnabled(boolean enabled) {
        if (enabled != this.enabled) Requests.add("pet " + (enabled ? "enabled" : "disabled"));
        this.enabled = enabled;
    }

    public boolean isEnabled() { return enabled; }

    public boolean hasGear(PetGearSupplier.Gears gear) { return gears.contains(gear.getId()); }

    public boolean hasCooldown(PetBuff buff) { return hasCooldown(buff.id); }

    public boolean hasCooldown(int buffId) { return cooldowns.contains(buffId); }

    public void setOverride(PetGearSupplier.Gears gear) { setOverride(gear == null ? null : (Integer) gear.getId()); }

    public void setOverride(Integer gear) {
        if (!Objects.equals(gear, override)) Requests.add(gear == null ? "pet gear default" : "pet gear " + gear);
        override = gear;
    }

    public enum PetBuff {
        KAMIKAZE_CD(1), COMBO_REPAIR_CD(6);

        public final int id;

        PetBuff(int id) {
            this.id = id;
        }
    }
}
