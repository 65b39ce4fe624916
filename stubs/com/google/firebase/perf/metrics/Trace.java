// Stand-in for a Firebase Performance trace: measures the time between start() and stop()
// with SystemClock and logs it with its attributes; nothing is uploaded.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startedAt = -1;
    private long durationMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startedAt >= 0) {
            Log.w(TAG, "trace " + name + " already started");
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startedAt < 0) {
            Log.w(TAG, "trace " + name + " stopped before start");
            return;
        }
        if (durationMs >= 0) {
            Log.w(TAG, "trace " + name + " already stopped");
            return;
        }
        durationMs = SystemClock.elapsedRealtime() - startedAt;
        Log.i(TAG, "trace " + name + " took " + durationMs + " ms " + attributes);
    }

    /**
     * There is no limit here; the SDK keeps at most five custom attributes per trace and rejects
     * over-long keys or values.
     */
    public synchronized void putAttribute(String key, String value) {
        attributes.put(key, value);
    }
}
