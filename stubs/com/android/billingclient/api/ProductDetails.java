// Stand-in for Play Billing: details of one product from the stand-in's local product list
// (plain prices in US dollars; a subscription may start with a free trial). Only the stand-in
// BillingClient creates them.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * A subscription with freeTrial starts with a free pricing phase.
     */
    ProductDetails(String productId, String productType, String title, long priceMicros, boolean freeTrial) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<PricingPhase> phases = new ArrayList<>();
            if (freeTrial) {
                phases.add(new PricingPhase(0L));
            }
            phases.add(new PricingPhase(priceMicros));
            List<SubscriptionOfferDetails> offers = new ArrayList<>();
            // The offer token here is just the product id plus ":base". In the library it is an
            // opaque token from Play that a purchase flow must be given back.
            offers.add(new SubscriptionOfferDetails(productId + ":base", new PricingPhases(phases)));
            this.subscriptionOfferDetails = offers;
            this.oneTimePurchaseOfferDetails = null;
        } else {
            this.subscriptionOfferDetails = null;
            this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(priceMicros);
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null for a one-time product.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /**
     * Null for a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        String price = oneTimePurchaseOfferDetails != null
                ? oneTimePurchaseOfferDetails.getFormattedPrice()
                : subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        return "ProductDetails[" + productId + ", " + productType + ", " + price + "]";
    }

    /**
     * Always formats as US dollars with two decimals, so 4990000 micros gives 4990000 / 1000000.0
     * = 4.99 and "$4.99". The library's formatted prices come from Play in the user's currency and
     * locale.
     */
    static String formatPrice(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1000000.0);
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;

        PricingPhase(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros);
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formatPrice(priceAmountMicros);
        }
    }
}
