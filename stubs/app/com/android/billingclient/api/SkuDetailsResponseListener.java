// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
