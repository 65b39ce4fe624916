/*
 * Switches the user's analytics consent: setEnabled forwards to AnalyticsManager's opt-in or
 * opt-out for the given context. One TrackingManager is shared, created by Companion.getInstance
 * on its first call and returned unchanged after.
 */
package tracking;

import android.content.Context;

import com.melvovio.analytics.AnalyticsManager;

/**
 * Turns the user's tracking (analytics) on or off.
 */
public final class TrackingManager {
    public static final Companion Companion = new Companion();
    /**
     * Null until the first getInstance call and reused by every later call.
     */
    private static TrackingManager instance;

    public void setEnabled(Context context, boolean enabled) {
        if (enabled) {
            AnalyticsManager.getInstance().optUserIn(context);
        } else {
            AnalyticsManager.getInstance().optUserOut(context);
        }
    }

    public static final class Companion {
        public TrackingManager getInstance() {
            if (instance == null) {
                instance = new TrackingManager();
            }
            return instance;
        }
    }
}
