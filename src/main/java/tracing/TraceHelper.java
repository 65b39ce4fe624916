package tracing;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public final class TraceHelper {

    /** Starts a performance trace; the caller stops it. */
    public static Trace startTrace(String name) {
        return FirebasePerformance.startTrace(name);
    }
}
