// Stand-in of the host bot's NpcInfo (one row of the npc table): only what the plugin calls.
package com.github.manolo8.darkbot.config;

import java.util.HashSet;
import java.util.Set;

public class NpcInfo implements eu.darkbot.api.config.types.NpcInfo {
    public double radius = 500;
    public int priority;
    public boolean kill;
    public Character attackKey, attackFormation;
    public Extra extra = new Extra();
    public Set<Integer> mapList = new HashSet<>();

    @Override public double getRadius() { return radius; }

    /** The npc's extra flags, by NpcExtraFlag.getId(). */
    public static class Extra {
        public Set<String> flags = new HashSet<>();

        public boolean has(NpcExtraFlag flag) {
            return flags.contains(flag.getId());
        }
    }
}
