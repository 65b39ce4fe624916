// Stand-in for Play Billing: receives the owned purchases of one product type (none unless a
// test added some).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
