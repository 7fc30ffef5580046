// Stand-in for the store's billing library (the app's host here has no store): it always answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setup succeeds; no purchase exists unless a test's own call adds one; product details come from
 * the catalogue below; every purchase flow ends as cancelled by the user. Callbacks arrive on the
 * main thread, as the store's do.
 */
public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** The app's products: sku, title, description, price in micros, currency. */
    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();

    static {
        add("dsms.lite.personal", "Personal", "Longer messages, more recipients", 1990000, "EUR");
        add("dsms.lite.personalplus", "Personal Plus", "Even longer messages, more recipients", 2990000, "EUR");
        add("dsms.lite.personalplus.upgrade", "Personal Plus upgrade", "From Personal to Personal Plus", 990000, "EUR");
        add("dsms.lite.pro.perpetual", "Professional", "No limits, one purchase", 4990000, "EUR");
        add("dsms.lite.pro.perpetual.upgrade", "Professional upgrade", "From Personal to Professional", 2990000, "EUR");
    }

    private static void add(String sku, String title, String description, long micros, String currency) {
        CATALOGUE.put(sku, new SkuDetails(sku, title, description, micros, currency));
    }

    /** For tests only: the purchases that the store reports as owned from now on. */
    public static synchronized void setOwnedPurchases(List<Purchase> purchases) {
        OWNED.clear();
        OWNED.addAll(purchases);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainThread.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Only INAPP queries find products, so a SUBS query always gets an empty list here,
            // whereas the library returns the store's subscriptions.
            if (SkuType.INAPP.equals(params.getType()) && CATALOGUE.containsKey(sku)) {
                details.add(CATALOGUE.get(sku));
            }
        }
        mainThread.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainThread.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainThread.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : OWNED) {
                // A purchase counts as a subscription only when its sku ends in ".subscription";
                // the library takes the type from the store.
                if (skuType.equals(SkuType.SUBS) == purchase.getSku().endsWith(".subscription")) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported, whereas the library answers according to the
        // device's store.
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks, whereas the library's build() throws when no listener is set or
         * enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
