package app.route;

import android.os.SystemClock;

/**
 * Guards a button against repeated taps: after one is let through, others wait a second.
 */
public final class TapGuard {

    public final Object owner;
    public long usedAt = -1;

    public TapGuard(Object owner) {
        this.owner = owner;
    }

    public boolean canProceed() {
        return usedAt < 0 || SystemClock.elapsedRealtime() - usedAt >= 1000;
    }

    public void markUsed() {
        usedAt = SystemClock.elapsedRealtime();
    }
}
