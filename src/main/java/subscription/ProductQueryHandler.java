/*
 * Carries what the second half of a product lookup needs: the manager whose billing client runs
 * the in-app query, the one-time product ids, and a weak reference to the callback. onSubsLoaded
 * is the single entry point. It stops at the first failed result, reports at once when no one-time
 * ids were given, or chains the in-app query and reports the merged list. Both outcomes log first
 * and then do nothing if the callback has already been collected.
 */
package subscription;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Second half of BillingManager.queryAvailableProducts: after the subscriptions, queries the
 * one-time products (if any) and reports all details, or the error, to the callback. The
 * callback is reached only through the weak reference, so a closed screen is not kept alive.
 */
public final class ProductQueryHandler {
    public final BillingManager manager;
    public final ArrayList<String> oneTimes;
    public final WeakReference<PurchasesCallback> callbackRef;

    /**
     * The plain callback argument is not stored; reports reach only whatever callbackRef still
     * points to.
     */
    public ProductQueryHandler(BillingManager manager, ArrayList<String> oneTimes, PurchasesCallback callback, WeakReference<PurchasesCallback> callbackRef) {
        this.manager = manager;
        this.oneTimes = oneTimes;
        this.callbackRef = callbackRef;
    }

    public final void onSubsLoaded(BillingResult result, ArrayList details) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            reportError(result);
            return;
        }
        if (this.oneTimes.isEmpty()) {
            report(details);
            return;
        }
        // The in-app details are appended to the same list that already holds the subscription
        // details, so the callback sees subscriptions first, then one-time products.
        this.manager.billingClient.queryProductDetails(BillingClient.ProductType.INAPP, this.oneTimes, (inappResult, list) -> {
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                reportError(inappResult);
                return;
            }
            // An OK result with a null list still reports the subscriptions alone.
            if (list != null) {
                details.addAll(list);
            }
            report(details);
        });
    }

    private void report(ArrayList details) {
        Logger.debug("d", "queryAvailableProducts details[" + details.size() + "]");
        PurchasesCallback callback = this.callbackRef.get();
        if (callback != null) {
            callback.onPurchasesUpdated(details);
        }
    }

    private void reportError(BillingResult result) {
        Logger.warn("d", "queryAvailableProducts failed " + result);
        PurchasesCallback callback = this.callbackRef.get();
        if (callback != null) {
            callback.onQueryError();
        }
    }
}
