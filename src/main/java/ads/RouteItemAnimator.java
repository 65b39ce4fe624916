package ads;

/**
 * The blended interstitial settings (not an item animator, whatever the name says).
 */
public final class RouteItemAnimator {
    public long timestampMillis;
    /** Whether timer-driven interstitials run. */
    public boolean enabled;
    /** Time between timer-driven interstitials. */
    public long intervalSeconds;
    public long maxPerSession;
    public long cooldownSeconds;
}
