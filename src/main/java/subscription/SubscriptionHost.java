package subscription;

/**
 * Hosts the paywall and is told when its loading state changes.
 */
public interface SubscriptionHost {
    void setLoading(boolean loading, boolean animate);
}
