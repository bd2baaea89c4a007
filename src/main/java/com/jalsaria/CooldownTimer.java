/*
 * Tracks a cooldown against the wall clock: tryTrigger stamps the current time only once the
 * previous cooldown has passed, and the other methods compare that stamp with the current time.
 */
package com.jalsaria;

import java.util.concurrent.TimeUnit;

public class CooldownTimer {

    private final long cooldownSeconds;
    /**
     * Stays zero until the first trigger, so isReady is true from construction.
     */
    private long lastTriggered;

    public CooldownTimer(long seconds) {
        this.cooldownSeconds = seconds;
    }

    public boolean wasTriggeredWithin(int millis) {
        return this.lastTriggered + millis > System.currentTimeMillis();
    }

    public boolean isReady() {
        return System.currentTimeMillis() > this.lastTriggered + (this.cooldownSeconds * 1000);
    }

    public void tryTrigger() {
        if (this.isReady())
            this.lastTriggered = System.currentTimeMillis();
    }

    /**
     * Floors at zero and truncates to whole seconds, e.g. a 10 s cooldown triggered 3.6 s ago
     * leaves 6400 ms and returns "6".
     */
    public String getRemainingSeconds() {
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(Math.max(0,
                (this.cooldownSeconds * 1000) + this.lastTriggered - System.currentTimeMillis())));
    }
}
