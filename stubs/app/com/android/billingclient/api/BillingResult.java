// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
