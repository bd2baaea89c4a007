// Stand-in of the host bot's Health: only what the plugin calls. Change checks read the times of the last changes.
package com.github.manolo8.darkbot.core.objects;

public class Health implements eu.darkbot.api.game.other.Health {
    public int hp, maxHp, shield, maxShield;
    /** System.currentTimeMillis() of the last hp/shield decrease and increase. */
    public long hpDecreasedAt, hpIncreasedAt, shDecreasedAt, shIncreasedAt;

    public void set(int hp, int maxHp, int shield, int maxShield) {
        long now = System.currentTimeMillis();
        if (hp < this.hp) hpDecreasedAt = now;
        if (hp > this.hp) hpIncreasedAt = now;
        if (shield < this.shield) shDecreasedAt = now;
        if (shield > this.shield) shIncreasedAt = now;
        this.hp = hp;
        this.maxHp = maxHp;
        this.shield = shield;
        this.maxShield = maxShield;
    }

    @Override public double hpPercent() { return (double) hp / maxHp; }

    @Override public double shieldPercent() { return (double) shield / maxShield; }

    public boolean hpDecreasedIn(int ms) { return within(hpDecreasedAt, ms); }

    public boolean hpIncreasedIn(int ms) { return within(hpIncreasedAt, ms); }

    public boolean shDecreasedIn(int ms) { return within(shDecreasedAt, ms); }

    public boolean shIncreasedIn(int ms) { return within(shIncreasedAt, ms); }

    private static boolean within(long at, int ms) {
        return at != 0 && System.currentTimeMillis() - at <= ms;
    }
}
