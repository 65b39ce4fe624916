package ads;

/**
 * A banner that AdStateTracker tells when ads are removed.
 */
public interface AdBannerListener {
}
