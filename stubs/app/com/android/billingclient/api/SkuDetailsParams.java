// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private List<String> skus = new ArrayList<>();
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skus;
    }

    String getType() {
        return type;
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Checks nothing, whereas the library's builder throws when the type or the sku list is
         * unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
