// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

/** The stand-in acknowledges every purchase, so the token is not kept. */
public final class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
