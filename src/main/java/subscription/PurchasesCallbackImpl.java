package subscription;

import android.os.Handler;
import android.os.Looper;

import app.debug.PurchaseOwner;
import app.shortcuts.ReloadTask;

import com.applovin.exoplayer2.b.d0_2;

import java.util.ArrayList;
import java.util.List;

import products.SkuDetails;
import products.SkuDetailsItem;
import products.SkuPrice;

public final class PurchasesCallbackImpl implements PurchasesCallback {
    public final PurchaseOwner target;

    public PurchasesCallbackImpl(PurchaseOwner purchaseOwner) {
        this.target = purchaseOwner;
    }

    /**
     * An empty list, or any exception while reading the first item's prices, reports no free trial
     * instead of an error.
     */
    @Override
    public final void onPurchasesUpdated(ArrayList details) {
        boolean hasFreeTrial = false;
        if (details.size() > 0) {
            SkuDetails skuDetails = (SkuDetails) details.get(0);
            try {
                List prices = ((SkuDetailsItem) skuDetails.items.get(0)).pricing.prices;
                // More than one price phase, the first of them free
                if (prices.size() > 1 && ((SkuPrice) prices.get(0)).priceMicros == 0L) {
                    hasFreeTrial = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is always posted to the main looper, whatever thread this callback runs on.
        new Handler(Looper.getMainLooper()).post(new d0_2(5, this.target, hasFreeTrial));
    }

    @Override
    public final void onQueryError() {
        // Query errors are likewise posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new ReloadTask(this.target, 3));
    }
}
