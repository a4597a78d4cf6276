// Stand-in for Google Play Billing 8's BillingClient (com.android.billingclient:billing, an AAR
// that Maven Central does not serve). Not the real library: it talks to no Play Store. Products
// come from StandInPlayStore's catalog; every purchase flow ends unpaid (USER_CANCELED) unless a
// test's own call to StandInPlayStore.answerNextPurchase has set an answer. Answers are posted to
// the main looper, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** @deprecated as in the real library; same values as ProductType. */
    @Deprecated
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The context is ignored here, while the real builder uses it to reach the Play Store.
         */
        Builder(Context context) {
        }

        /**
         * Ignored: build() succeeds without it, whereas the real builder throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always ends in OK on the next main-looper turn, and nothing here calls
     * onBillingServiceDisconnected; the real client binds the Play Store service and can fail or
     * lose it.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return notReady();
        // Only SUBSCRIPTIONS gives OK; any other feature gives FEATURE_NOT_SUPPORTED, whatever the
        // device's Play Store supports.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener callback) {
        main.post(() -> {
            if (!ready) callback.onBillingConfigResponse(notReady(), null);
            else callback.onBillingConfigResponse(result(BillingResponseCode.OK, ""), new BillingConfig(StandInPlayStore.countryCode()));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener callback) {
        main.post(() -> {
            if (!ready) {
                callback.onProductDetailsResponse(notReady(), new QueryProductDetailsResult(new ArrayList<>(), new ArrayList<>()));
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            List<UnfetchedProduct> unfetched = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                // A listed product of the other type is left out of both lists; only an id the
                // store does not list at all is unfetched.
                ProductDetails details = StandInPlayStore.product(product.productId);
                if (details == null) unfetched.add(new UnfetchedProduct(product.productId, product.productType));
                else if (details.getProductType().equals(product.productType)) found.add(details);
            }
            callback.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found, unfetched));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return notReady();
        if (activity == null || params.productDetailsParams.isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR, "No activity or product.");
        // Only the first product is read, and no purchase screen is shown; the answer comes from
        // StandInPlayStore through the listener.
        ProductDetails details = params.productDetailsParams.get(0).productDetails;
        if (StandInPlayStore.product(details.getProductId()) == null) return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available.");
        main.post(() -> {
            Purchase answer = StandInPlayStore.takeAnswer(details.getProductId());
            if (answer == null) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment was made."), null);
            else listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), java.util.Collections.singletonList(answer));
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener callback) {
        main.post(() -> {
            if (!ready) callback.onQueryPurchasesResponse(notReady(), new ArrayList<>());
            else callback.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), StandInPlayStore.owned(params.productType));
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener callback) {
        main.post(() -> {
            if (!ready) callback.onAcknowledgePurchaseResponse(notReady());
            else callback.onAcknowledgePurchaseResponse(result(StandInPlayStore.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
        });
    }
}
