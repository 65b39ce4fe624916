// Stand-in for Play Billing: the result code and message the stand-in BillingClient hands to
// its callers.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult[" + responseCode + ", " + debugMessage + "]";
    }
}
