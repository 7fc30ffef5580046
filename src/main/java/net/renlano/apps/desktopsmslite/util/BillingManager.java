/*
 * Wraps a Play Billing client and keeps an in-memory list of purchases whose signatures check out
 * against an RSA public key. The constructor builds the client with this object as its purchase
 * listener and connects; on success it loads purchases and then reports onSetupFinished. Work that
 * needs Google Play goes through runWhenSetupReady, which runs at once while the setupDone flag is
 * set and otherwise connects first. Purchase queries and purchase updates both end in
 * onPurchasesUpdated, which filters, acknowledges and stores purchases before handing the list to
 * the listener; isPurchased reads that stored list.
 */
package net.renlano.apps.desktopsmslite.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import net.renlano.apps.desktopsmslite.license.LicenseLevel;
import net.renlano.apps.desktopsmslite.ui.licensing.LicenseUtils;
import net.renlano.apps.desktopsmslite.ui.licensing.UpgradeOption;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides convenient high-level methods for interacting with the Google Play Billing library.
 * First create an instance of this class by providing a context. It connects to Google
 * Play asynchronously and provides status updates through listener class :
 * <p/>
 * 1. Listener to receive updates about states of communication with Billing Client.
 * 2. Listener to receive updates about inventory.
 * </p>
 * <p>
 * You load the status of inventory by calling <code>queryInventoryAsync()</code>; the billing
 * listener is called when inventory has been retrieved.
 * </p>
 * It will also provide support for UI needs:
 * <p/>
 * 1. Launch purchase flow from current activity.
 * </p>
 * <p>
 * If any calls, that interact with Google Play are made before onSetupFinished is called on
 * billing listener, they will be delayed until initialization is over and the service is connected.
 * </p>
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Is setup done?
    private boolean setupDone;

    /**
     * Built once in the constructor, with enablePendingPurchases and this object as the
     * PurchasesUpdatedListener, so every purchase update arrives in onPurchasesUpdated.
     */
    private BillingClient billingClient;

    /**
     * Holds -1 until the first setup result or purchase update overwrites it with a Play response
     * code.
     */
    private int lastResponseCode = -1;

    private static final String TAG = "BillingManager";

    public interface BillingListener {
        /**
         * Called to notify that setup is complete.
         */
        void onSetupFinished();

        /**
         * Called when information about your wares is received.
         *
         * @param responseCode  Response Code from Google
         * @param purchaseList  List of active inventory
         */
        void onPurchasesLoaded (int responseCode, List<Purchase> purchaseList);

        /**
         * Called when something is wrong
         *
         * @param responseCode Response Code from Google
         */
        void onBillingError(int responseCode);
    }

    public interface InventoryListener {
        /**
         * Called when information about your wares is received.
         *
         * @param responseCode  Response Code from Google
         * @param upgradeOptions  List of active inventory
         */
        void onUpgradeOptionsLoaded (int responseCode, List<UpgradeOption> upgradeOptions);

        /**
         * Called when something is wrong
         *
         * @param responseCode Response Code from Google
         */
        void onQueryFailed(int responseCode);
    }

    /**
     * Receives setup, purchase-list and connection-error callbacks; startServiceConnection calls
     * onBillingError on it with no null check.
     */
    private final BillingListener listener;

    /**
     * Base64 text of the RSA public key used for every purchase signature check.
     */
    private final String base64PublicKey;

    public BillingManager(Context context, String base64PublicKey, BillingListener listener) {
        this.base64PublicKey = base64PublicKey;
        this.listener = listener;
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        Log.d(TAG, "Starting setup.");
        // Because setupDone is already true when this runnable runs, queryInventoryAsync calls
        // queryPurchases synchronously, so onPurchasesLoaded reaches the listener before
        // onSetupFinished whenever the in-app query succeeds.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Setup successful, query inventory...");
                queryInventoryAsync();
                Log.d(TAG, "Query inventory finished.");
                listener.onSetupFinished();
            }
        });
    }

    /**
     * Runs the work now if connected; otherwise each call opens a new connection, and the work
     * runs only if that connection reports OK. On a failed connection the work is dropped and only
     * onBillingError is raised.
     */
    private void runWhenSetupReady(Runnable executeOnSuccess) {
        if (setupDone) {
            executeOnSuccess.run();
        } else {
            // Not connected yet: connect first and run once setup succeeds
            startServiceConnection(executeOnSuccess);
        }
    }

    private static final String KEY_ALGORITHM = "RSA";

    /**
     * Reads the key as Base64 of an X.509-encoded RSA public key. Bad key bytes surface as
     * IllegalArgumentException, and bad Base64 also throws, which isPurchaseValid turns into
     * false.
     */
    private PublicKey decodePublicKey(String base64PublicKey) {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Passes the SKU details result straight to the caller's listener, untouched, once a
     * connection is ready.
     */
    private void querySkuDetails(final List<String> skus,
                                 final String skuType,
                                 final SkuDetailsResponseListener listener) {
        runWhenSetupReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skus).setType(skuType);
                billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        listener.onSkuDetailsResponse(result, details);
                    }
                });
            }
        });
    }

    /**
     * Stores the setup response code. Only an OK result sets setupDone and runs the pending work;
     * any other code goes to onBillingError. A disconnect clears setupDone, so the next
     * runWhenSetupReady call reconnects.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                lastResponseCode = result.getResponseCode();
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setupDone = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    listener.onBillingError(result.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                setupDone = false;
            }
        });
    }

    /**
     * Returns true only when the signature decodes from Base64 and verifies over the bytes of
     * signedData, which are taken in the platform default charset. Bad Base64 and any crypto
     * exception give false rather than an error.
     */
    private boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (! sig.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
        }
        return false;
    }

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private boolean isSignatureValid(String base64PublicKey, String signedData, String signature) {
        // An empty or null key, data or signature counts as invalid before any decoding is tried.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

    /**
     * Catching every exception here means a key that cannot be decoded makes every purchase count
     * as invalid instead of crashing the update callback.
     */
    private boolean isPurchaseValid(String signedData, String signature) {
        try {
            return isSignatureValid(this.base64PublicKey, signedData, signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaced as a whole on each OK purchase update and holds only entries that passed the
     * signature check. The listener is handed this same list object.
     */
    private final List<Purchase> purchases = new ArrayList<>();

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> newPurchaseList) {
        // A non-OK code leaves the stored list as it was, but the listener is still called with
        // that code and the previous list.
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.clear();
            if (newPurchaseList != null) {
                for (final Purchase purchase : newPurchaseList) {
                    // Entries that fail verification are logged and left out of the stored list.
                    if (!isPurchaseValid(purchase.getOriginalJson(), purchase.getSignature())) {
                        Log.w(TAG, "Purchase '" + purchase + "' has invalid signature.");
                        continue;
                    }
                    // Only PURCHASED entries that are not acknowledged get an acknowledge request.
                    // Entries in other states are kept in the list without one.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                            !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        // Acknowledgement is asynchronous. The purchase is added to the list right
                        // away, whatever the acknowledgement later returns.
                        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult result) {
                                // A failed acknowledgement is only logged; nothing retries it.
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.e(TAG, "Failed to acknowledge purchase: " + purchase.getSku());
                                }
                            }
                        });
                    }
                    purchases.add(purchase);
                }
            }
        }
        lastResponseCode = responseCode;

        if (listener != null) {
            listener.onPurchasesLoaded(responseCode, purchases);
        }
    }

    public int getLastResponseCode() {
        return lastResponseCode;
    }

    /**
     * The first entry whose sku equals sku decides the answer. With no match, including before any
     * purchases have loaded, the result is false.
     */
    public boolean isPurchased(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase.getPurchaseState() == 1;
            }
        }
        return false;
    }

    /**
     * Fetches details for the single SKU, then opens the Play purchase screen from the activity.
     * The outcome arrives later through onPurchasesUpdated, and the code returned by
     * launchBillingFlow is not used.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final String skuType) {
        runWhenSetupReady(new Runnable() {
            @Override
            public void run() {
                List<String> skus = new ArrayList<>();
                skus.add(sku);
                querySkuDetails(skus, skuType, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result,
                                                     List<SkuDetails> skuDetailsList) {
                        // Exactly one details record is expected; zero or several throw a
                        // RuntimeException inside the Play callback.
                        if (skuDetailsList.size() == 0) {
                            throw new RuntimeException("Billing: sku list is empty.");
                        }
                        if (skuDetailsList.size() > 1) {
                            throw new RuntimeException("Billing: sku list contains more than one record, that was not expected.");
                        }
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        billingClient.launchBillingFlow(activity, purchaseParams).getResponseCode();
                    }
                });
            }
        });
    }

    /**
     * Queries in-app details for the SKUs that LicenseUtils gives for the level and turns each one
     * into an UpgradeOption for the listener.
     */
    public void querySkus(final LicenseLevel level, final InventoryListener listener) {
        runWhenSetupReady(new Runnable() {
            @Override
            public void run() {
                String[] skus = LicenseUtils.getLicenseFeatures(level);
                SkuDetailsParams skuQueryParams = SkuDetailsParams
                        .newBuilder()
                        .setSkusList(Arrays.asList(skus))
                        .setType("inapp")
                        .build();
                billingClient.querySkuDetailsAsync(skuQueryParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // A non-OK code triggers onQueryFailed, then the code still goes on to
                        // build options from the returned list and calls onUpgradeOptionsLoaded
                        // with that same code.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onQueryFailed(result.getResponseCode());
                            }
                        }
                        List<UpgradeOption> options = new ArrayList<UpgradeOption>();
                        for (SkuDetails sku : skuDetailsList) {
                            // The price in micros is divided by one million, so 1990000 micros
                            // becomes 1.99 in the listed currency.
                            options.add(new UpgradeOption(LicenseUtils.licenseForSku(sku.getSku()),
                                    sku.getSku(),
                                    sku.getTitle(),
                                    sku.getDescription(),
                                    sku.getPriceAmountMicros() / 1000000.0,
                                    sku.getPriceCurrencyCode()));
                        }
                        if (billingClient == null) return;
                        if (listener != null) {
                            listener.onUpgradeOptionsLoaded(result.getResponseCode(), options);
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries Play synchronously and does not wait for a connection, so it needs an established
     * connection first; queryInventoryAsync provides that. A non-OK in-app result returns without
     * notifying the listener.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Subscriptions are added only when the feature is supported and their own query succeeds.
        // They are appended into the in-app result's list.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK) {
            Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
            }
        }
        if (billingClient == null) return;
        Log.d(TAG, "Query inventory was successful.");
        // Sends everything through onPurchasesUpdated with the in-app result code, so queried
        // purchases get the same signature check, acknowledgement and listener call as new ones.
        onPurchasesUpdated(purchasesResult.getBillingResult(),
                purchasesResult.getPurchasesList());
    }
    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener.
     */
    public void queryInventoryAsync() {
        // Delays the purchase query until a connection is ready and drops it if connecting fails.
        runWhenSetupReady(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        });
    }
}
