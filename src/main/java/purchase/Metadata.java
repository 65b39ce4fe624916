/*
 * Handles purchase updates from the billing library. A failed response or a null list is only
 * logged, and the stored purchases stay as they were. Otherwise the owner's list is replaced, ads
 * are switched off when either check passes, and a welcome event is logged through the owner on
 * every successful update.
 */
package purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.melvovio.isubway.advertising.AdManager;

import java.util.ArrayList;
import java.util.List;

import subscription.BillingManager;
import subscription.Logger;
import welcome.WelcomeEvent;

/**
 * Receives the whole owned purchase list from BillingConnection after each change, stores it in
 * BillingManager, removes the ads for a subscription or remove_ads and updates the Paid_State
 * analytics property.
 */
public final class Metadata implements PurchasesUpdatedListener {
    private static final String TAG = "Metadata";
    public final BillingManager owner;

    public Metadata(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Logger.warn(TAG, "purchases not updated " + billingResult);
            return;
        }
        // The list is copied, so later changes to the list the billing library passed in do not
        // reach the stored purchases.
        this.owner.purchases = new ArrayList(purchases);
        if (this.owner.hasSubscription() || ownsRemoveAds(purchases)) {
            Logger.debug(TAG, "ads removed by purchase");
            AdManager.setAdsRemoved();
        }
        this.owner.logWelcomeCompleted(new WelcomeEvent(8));
    }

    /**
     * True as soon as any purchase lists the remove_ads product; an empty list gives false.
     */
    private static boolean ownsRemoveAds(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains("remove_ads")) {
                return true;
            }
        }
        return false;
    }
}
