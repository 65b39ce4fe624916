// Stand-in for Play Billing: no billing service can run here, so this client answers "unpaid".
// It connects at once, owns no purchases, looks products up in a small local list with plain
// prices, and every purchase flow ends USER_CANCELED. Only a test's own call to
// addTestPurchase adds a purchase, signed by the test's own signer or not at all. Callbacks are
// posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class BillingClient {
    private static final String TAG = "BillingClient";

    // The local product list: id → details
    private static final Map<String, ProductDetails> PRODUCTS = new LinkedHashMap<>();
    // Purchases added by tests, with their product type, in the order added
    private static final Map<Purchase, String> TEST_PURCHASES = new LinkedHashMap<>();
    // Connected clients, told about purchases a test adds
    private static final List<WeakReference<BillingClient>> CLIENTS = new ArrayList<>();
    private static int tokenCount;

    static {
        addProduct("standard_weekly", ProductType.SUBS, "Weekly", 990000L);
        addProduct("standard_monthly", ProductType.SUBS, "Monthly", 2990000L);
        addProduct("standard_quarterly", ProductType.SUBS, "Quarterly", 6990000L);
        addProduct("standard_annually", ProductType.SUBS, "Annual", 19990000L, true);
        addProduct("v2_monthly", ProductType.SUBS, "Monthly", 2990000L);
        addProduct("v2_annual", ProductType.SUBS, "Annual", 19990000L);
        addProduct("melvovio", ProductType.SUBS, "Melvovio", 24990000L);
        addProduct("melvovio_monthly", ProductType.SUBS, "Melvovio monthly", 3990000L);
        addProduct("melvovio_annual", ProductType.SUBS, "Melvovio annual", 24990000L);
        addProduct("ads_only_yearly", ProductType.SUBS, "No ads, yearly", 4990000L);
        addProduct("remove_ads", ProductType.INAPP, "Remove ads", 2990000L);
        addProduct("first_last", ProductType.INAPP, "First and last trains", 990000L);
        addProduct("tube_exits", ProductType.INAPP, "Station exits", 990000L);
        addProduct("lifetime_saver", ProductType.INAPP, "Lifetime saver", 9990000L);
        addProduct("discount_lifetime_saver", ProductType.INAPP, "Lifetime saver (discount)", 4990000L);
        addProduct("lifetime_subscription", ProductType.INAPP, "Lifetime", 39990000L);
        addProduct("lifetime_migrated", ProductType.INAPP, "Lifetime (migrated)", 39990000L);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: adds an owned, unacknowledged purchase of productId (type from the local
     * list, INAPP when unknown) and tells every connected client, as a completed purchase
     * would. Returns the purchase.
     */
    public static Purchase addTestPurchase(String productId) {
        return addTestPurchase(productId, json -> "");
    }

    /**
     * For tests only: as addTestPurchase(productId), with the signature the signer gives for the
     * purchase's JSON.
     */
    public static Purchase addTestPurchase(String productId, Function<String, String> signer) {
        ProductDetails details = PRODUCTS.get(productId);
        String type = details != null ? details.getProductType() : ProductType.INAPP;
        Purchase purchase;
        List<BillingClient> clients = new ArrayList<>();
        synchronized (TEST_PURCHASES) {
            tokenCount++;
            try {
                JSONObject json = new JSONObject();
                json.put("productIds", new JSONArray().put(productId));
                json.put("purchaseToken", "test-token-" + tokenCount);
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("acknowledged", false);
                purchase = new Purchase(json.toString(), signer.apply(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            TEST_PURCHASES.put(purchase, type);
            for (Iterator<WeakReference<BillingClient>> it = CLIENTS.iterator(); it.hasNext(); ) {
                BillingClient client = it.next().get();
                if (client == null) {
                    it.remove();
                } else if (client.ready) {
                    clients.add(client);
                }
            }
        }
        for (BillingClient client : clients) {
            client.post(() -> client.notifyListener(ok(), Collections.singletonList(purchase)));
        }
        return purchase;
    }

    /**
     * For tests only: removes every purchase added by addTestPurchase.
     */
    public static void clearTestPurchases() {
        synchronized (TEST_PURCHASES) {
            TEST_PURCHASES.clear();
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (TEST_PURCHASES) {
            CLIENTS.add(new WeakReference<>(this));
        }
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
        synchronized (TEST_PURCHASES) {
            for (Iterator<WeakReference<BillingClient>> it = CLIENTS.iterator(); it.hasNext(); ) {
                BillingClient client = it.next().get();
                if (client == null || client == this) {
                    it.remove();
                }
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers with the products of the local list whose id and type both match; unknown ids are
     * left out.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = PRODUCTS.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> responseListener.onProductDetailsResponse(ok(), found));
    }

    /**
     * Answers with the test purchases of the asked type; none unless a test added some.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (TEST_PURCHASES) {
            for (Map.Entry<Purchase, String> entry : TEST_PURCHASES.entrySet()) {
                if (entry.getValue().equals(params.productType)) {
                    owned.add(entry.getKey());
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(ok(), owned));
    }

    /**
     * Nothing can be bought here: the flow "launches" and then ends USER_CANCELED through the
     * PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        Log.i(TAG, "purchase flow for " + params + " cancelled: no billing service here");
        post(() -> notifyListener(new BillingResult(BillingResponseCode.USER_CANCELED, "No billing service in the stand-in"), null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        Purchase owned = null;
        synchronized (TEST_PURCHASES) {
            for (Purchase purchase : TEST_PURCHASES.keySet()) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    owned = purchase;
                }
            }
        }
        BillingResult result = owned != null ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private void notifyListener(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void addProduct(String id, String type, String title, long priceMicros) {
        addProduct(id, type, title, priceMicros, false);
    }

    private static void addProduct(String id, String type, String title, long priceMicros, boolean freeTrial) {
        PRODUCTS.put(id, new ProductDetails(id, type, title, priceMicros, freeTrial));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String SUBS = "subs";
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }
}
