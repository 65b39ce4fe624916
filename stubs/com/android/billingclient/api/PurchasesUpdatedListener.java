// Stand-in for Play Billing: receives the end of a purchase flow (always USER_CANCELED here) and
// purchases a test adds through BillingClient.addTestPurchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
