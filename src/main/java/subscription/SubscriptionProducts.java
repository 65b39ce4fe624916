package subscription;

import java.util.Arrays;
import java.util.List;

/**
 * The products the paywall offers.
 */
public final class SubscriptionProducts {
    /** The product offered first; the debug menu checks it for a free trial. */
    public static final SubscriptionProducts defaultProduct = new SubscriptionProducts("standard_annually");
    public static final List<String> SUBSCRIPTIONS = Arrays.asList("standard_monthly", "standard_annually");
    public static final List<String> ONE_TIME = Arrays.asList("remove_ads");

    public final String productId;

    public SubscriptionProducts(String productId) {
        this.productId = productId;
    }
}
