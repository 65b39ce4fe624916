package setup;

/**
 * The ad unit ids and the interstitial back-off, set from remote config.
 */
public final class AdConfig {
    public static int interstitialBackOffSeconds;
    public static String bannerId;
    public static String interstitialId;
}
