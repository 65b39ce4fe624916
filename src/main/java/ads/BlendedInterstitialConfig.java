package ads;

/**
 * The blended interstitial settings.
 */
public final class BlendedInterstitialConfig {
    public long timestampMillis;
    /** Whether timer-driven interstitials run. */
    public boolean enabled;
    /** Time between timer-driven interstitials. */
    public long intervalSeconds;
    public long maxPerSession;
    public long cooldownSeconds;
}
