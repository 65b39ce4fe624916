package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import purchase.Metadata;
import subscription.Logger;

/**
 * Wraps the Play Billing client. It connects when a task needs it, keeps the owned purchases,
 * acknowledges new ones and hands the whole owned list to the listener after every change.
 * Only purchases in the PURCHASED state whose signature the app's public key verifies count;
 * pending ones are left out until they complete. Without a key every purchase is refused.
 */
public final class BillingConnection {
    private static final String TAG = "BillingConnection";

    /**
     * The owned purchases; empty until the first purchase query answers.
     */
    public final List<Purchase> purchases = new ArrayList<>();
    public final Metadata listener;
    public final String publicKey;
    private final BillingClient client;
    // Tasks waiting for the connection; guarded by itself, as is connecting
    private final List<Runnable> pending = new ArrayList<>();
    private boolean connecting;
    // Product details from earlier queries, by product id, for logMessage
    private final Map<String, ProductDetails> knownProducts = new HashMap<>();

    public BillingConnection(Context context, Metadata listener, String publicKey) {
        this.listener = listener;
        this.publicKey = publicKey;
        this.client = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).build();
        runWhenConnected(this::queryPurchases);
    }

    /**
     * Logs what is known of one product: its details if a query returned them, and whether and
     * how it is owned.
     */
    public void logMessage(String productId) {
        ProductDetails details = knownProducts.get(productId);
        Logger.debug(TAG, "product[" + productId + "] details[" + (details != null ? details : "not queried") + "]");
        boolean owned = false;
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                owned = true;
                Logger.debug(TAG, "product[" + productId + "] owned " + purchase);
            }
        }
        if (!owned) {
            Logger.debug(TAG, "product[" + productId + "] not owned");
        }
    }

    /**
     * Runs the task now when connected; otherwise queues it and connects. If the connection
     * fails the queued tasks still run, and their billing calls report the error.
     */
    public void runWhenConnected(Runnable task) {
        if (client.isReady()) {
            task.run();
            return;
        }
        synchronized (pending) {
            pending.add(task);
            if (connecting) {
                return;
            }
            connecting = true;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Logger.warn(TAG, "billing setup failed " + billingResult);
                }
                runPending();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next runWhenConnected connects again
                Logger.warn(TAG, "billing service disconnected");
            }
        });
    }

    /** Disconnects; this connection hears of no further purchases. */
    public void endConnection() {
        client.endConnection();
    }

    /**
     * Starts the purchase flow for one product. A subscription is bought with its first offer;
     * oldToken, when given, names the subscription it replaces. The payload goes with the flow
     * as the account id. The result arrives through the purchase listener.
     */
    public void launchPurchaseFlow(Activity activity, ProductDetails details, String payload, String oldToken) {
        runWhenConnected(() -> {
            BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details);
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) {
                productParams.setOfferToken(offers.get(0).getOfferToken());
            }
            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                    .setObfuscatedAccountId(payload);
            if (oldToken != null) {
                flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken).build());
            }
            BillingResult result = client.launchBillingFlow(activity, flowParams.build());
            Logger.debug(TAG, "launchPurchaseFlow product[" + details.getProductId() + "] result[" + result + "]");
        });
    }

    /**
     * Asks for the details of the given products of one type (BillingClient.ProductType). Call
     * it while connected, e.g. from a task given to runWhenConnected.
     */
    public void queryProductDetails(String type, List<String> ids, ProductDetailsResponseListener responseListener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        client.queryProductDetailsAsync(params, (result, detailsList) -> {
            if (detailsList != null) {
                for (ProductDetails details : detailsList) {
                    knownProducts.put(details.getProductId(), details);
                }
            }
            responseListener.onProductDetailsResponse(result, detailsList);
        });
    }

    private void runPending() {
        List<Runnable> tasks;
        synchronized (pending) {
            connecting = false;
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * Reads the owned subscriptions, then the owned one-time products, and replaces the owned
     * list with both. On an error the list stays as it was.
     */
    private void queryPurchases() {
        List<Purchase> owned = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (subsResult, subs) -> {
                    if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Logger.warn(TAG, "subscription query failed " + subsResult);
                        return;
                    }
                    owned.addAll(subs);
                    client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            (inappResult, inapps) -> {
                                if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Logger.warn(TAG, "purchase query failed " + inappResult);
                                    return;
                                }
                                owned.addAll(inapps);
                                purchases.clear();
                                for (Purchase purchase : owned) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                                        purchases.add(purchase);
                                        acknowledge(purchase);
                                    }
                                }
                                Logger.debug(TAG, "owned purchases[" + purchases.size() + "]");
                                listener.onPurchasesUpdated(inappResult, new ArrayList<>(purchases));
                            });
                });
    }

    /**
     * New or changed purchases from a purchase flow: each completed one replaces the owned entry
     * with the same token, or is added.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> updated) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.info(TAG, "purchase cancelled " + result);
            return;
        }
        if (code != BillingClient.BillingResponseCode.OK || updated == null) {
            Logger.warn(TAG, "purchase failed " + result);
            return;
        }
        for (Purchase purchase : updated) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                Logger.debug(TAG, "purchase not completed yet " + purchase);
                continue;
            }
            if (!isSignatureValid(purchase)) {
                continue;
            }
            boolean replaced = false;
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                    purchases.set(i, purchase);
                    replaced = true;
                }
            }
            if (!replaced) {
                purchases.add(purchase);
            }
            acknowledge(purchase);
        }
        listener.onPurchasesUpdated(result, new ArrayList<>(purchases));
    }

    /**
     * Checks the purchase's signature (SHA1withRSA, as Play signs) against the public key, a
     * Base64 X.509 key. A missing key or signature, or any fault, refuses the purchase.
     */
    private boolean isSignatureValid(Purchase purchase) {
        if (!TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(purchase.getSignature())) {
            try {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
                verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
                if (verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                    return true;
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                Logger.warn(TAG, "signature check failed " + e);
            }
        }
        Logger.warn(TAG, "purchase refused, signature not verified " + purchase);
        return false;
    }

    private void acknowledge(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        client.acknowledgePurchase(params, result ->
                Logger.debug(TAG, "acknowledge " + purchase.getProducts() + " result[" + result + "]"));
    }
}
