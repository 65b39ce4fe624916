package perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * The running performance traces, by name.
 */
public final class TraceHost {

    public final Map<String, Trace> traces = new HashMap<>();
}
