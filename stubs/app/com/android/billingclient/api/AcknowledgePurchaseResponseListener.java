// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
