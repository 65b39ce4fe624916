// Stand-in for Play Billing: told when the stand-in BillingClient has connected (always OK here)
// or lost its connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
