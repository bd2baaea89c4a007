// Stand-in of the host API's Timer: only what the plugin calls. Armed by activate() until disarm(); active until its time runs out.
package eu.darkbot.util;

public class Timer {
    private final long duration;
    private long end;
    private boolean armed;

    private Timer(long duration) {
        this.duration = duration;
    }

    public static Timer get(long duration) {
        return new Timer(duration);
    }

    public void activate() {
        armed = true;
        end = System.currentTimeMillis() + duration;
    }

    public void disarm() {
        armed = false;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isActive() {
        return armed && System.currentTimeMillis() < end;
    }

    public boolean isInactive() {
        return !isActive();
    }
}
