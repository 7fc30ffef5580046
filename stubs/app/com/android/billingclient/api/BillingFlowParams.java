// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

/** Every flow of the stand-in ends as cancelled, so the product is not kept. */
public final class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
