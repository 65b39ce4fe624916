/*
 * Checks whether the first queried product's first subscription offer opens with a free trial,
 * then reports the result, or a query error, on the main thread to the owning PurchaseOwner.
 */
package subscription;

import android.os.Handler;
import android.os.Looper;

import app.debug.PurchaseOwner;
import app.shortcuts.ReloadTask;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public final class PurchasesCallbackImpl implements PurchasesCallback {
    public final PurchaseOwner target;

    public PurchasesCallbackImpl(PurchaseOwner purchaseOwner) {
        this.target = purchaseOwner;
    }

    @Override
    public final void onPurchasesUpdated(ArrayList details) {
        // Stays false for an empty list or any failure below, so errors read as "no trial".
        boolean hasFreeTrial = false;
        if (details.size() > 0) {
            ProductDetails skuDetails = (ProductDetails) details.get(0);
            try {
                // Any exception on this chain, such as missing offer details or an empty offer
                // list, is caught below and leaves hasFreeTrial false.
                List prices = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                // More than one price phase, the first of them free
                if (prices.size() > 1 && ((ProductDetails.PricingPhase) prices.get(0)).getPriceAmountMicros() == 0L) {
                    // For example phases [0 micros, 4990000 micros] give true; a single free phase
                    // gives false.
                    hasFreeTrial = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posting to the main looper lets this callback come from any thread.
        new Handler(Looper.getMainLooper()).post(new FreeTrialResultTask(5, this.target, hasFreeTrial));
    }

    @Override
    public final void onQueryError() {
        new Handler(Looper.getMainLooper()).post(new ReloadTask(this.target, 3));
    }
}
