// Stand-in of the host API's SelectableItem: only what the plugin calls. Ids: category prefix + lower-case name.
package eu.darkbot.api.game.items;

import java.util.Locale;

public interface SelectableItem {
    String getId();

    enum Cpu implements SelectableItem {
        ALIEN_CPU_COMMON, ALIEN_CPU_RARE, ALIEN_CPU_LEGEND;

        @Override public String getId() { return "equipment_extra_cpu_" + name().toLowerCase(Locale.ROOT); }
    }

    enum Ability implements SelectableItem {
        BERSERKER_RVG, ORCUS_ASSIMILATE, CITADEL_PLUS_PRISMATIC_ENDURANCE;

        @Override public String getId() { return "ability_" + name().toLowerCase(Locale.ROOT); }
    }
}
