package app.shortcuts;

import com.google.firebase.perf.metrics.Trace;

import tracing.TraceHelper;

/**
 * Times how long the search screen stays open, as a performance trace.
 */
public final class ScreenTracker {
    public static Trace trace;

    public static void start() {
        trace = TraceHelper.startTrace("shortcutSearchScreen");
    }

    public static void stop() {
        if (trace != null) {
            trace.stop();
            trace = null;
        }
    }
}
