package meta;

/**
 * Holds the owner of the running JavaScript performance traces.
 */
public final class Metadata {

    /** A perf.TraceHost. */
    public Object owner;
}
