/*
 * Runs a web-checkout purchase for a single external store, either Stripe or Aghanim. buy asks
 * ExternalCheckoutApi for a checkout URL. Once the URL arrives, the listener is told the purchase
 * succeeded and the URL is opened. A request failure is reported to analytics and to the listener
 * as an error. The payment result arrives later through onDeepLink, which reads the status query
 * parameter. A success goes to the listener and to analytics, while cancel and failure go to
 * analytics only. Stripe creates its own transaction id and reports the start before the request,
 * while Aghanim takes the id from the server's answer.
 */
package com.beltatia.platform.services.purchases.external;

import android.app.Activity;
import android.net.Uri;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.services.purchases.PurchaseErrorResult;
import com.beltatia.platform.services.purchases.PurchasesListener;
import com.beltatia.platform.services.purchases.StoreErrorType;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ExternalCheckoutStore {

    private static final Companion Companion = new Companion(null);

    private static final String PAYMENT_FAILED_REASON = "Payment failed";
    private static final String PLATFORM = "android";
    /**
     * Error code passed to both analytics failure events when no checkout URL can be obtained.
     */
    private static final int PUBLIC_API_CHECKOUT_URL_REQUEST_FAILED_CODE = 7;
    /**
     * Error code passed to analytics for deep links whose status is neither success nor cancel.
     */
    private static final int PUBLIC_API_PAYMENT_FAILED_CODE = 6;
    private static final String STATUS_CANCEL = "cancel";
    private static final String STATUS_SUCCESS = "success";
    private static final String UNKNOWN = "unknown";

    private final PurchasesListener listener;
    private final ExternalStore store;
    private final ExternalCheckoutApi api;
    private final CheckoutUrlOpener urlOpener;
    /**
     * Invoked for each checkout request, so player, bundle, tenant and device ids are read fresh
     * every time.
     */
    private final Function0 identity;
    private final ExternalPurchasesAnalytics analytics;
    /**
     * Read only when a deep link reports success, and used as the payment time; the result is read
     * as a Number.
     */
    private final Function0 clock;
    /**
     * Used only by the Stripe flow, once per buy call.
     */
    private final Function0 newTransactionId;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public ExternalCheckoutStore(ExternalStore store, ExternalCheckoutApi api,
                                 ExternalPurchasesAnalytics analytics, PurchasesListener listener,
                                 CheckoutUrlOpener urlOpener, Function0 identity, Function0 clock,
                                 Function0 newTransactionId) {
        this.store = store;
        this.api = api;
        this.analytics = analytics;
        this.listener = listener;
        this.urlOpener = urlOpener;
        this.identity = identity;
        this.clock = clock;
        this.newTransactionId = newTransactionId;
    }

    // Fills in the default clock and transaction id source for the bits set in the mask.
    public ExternalCheckoutStore(ExternalStore store, ExternalCheckoutApi api,
                                 ExternalPurchasesAnalytics analytics, PurchasesListener listener,
                                 CheckoutUrlOpener urlOpener, Function0 identity,
                                 Function0 clock, Function0 newTransactionId, int mask, DefaultConstructorMarker marker) {
        this(store, api, analytics, listener, urlOpener, identity,
                (mask & 64) != 0 ? CurrentTimeMillis.INSTANCE : clock,
                (mask & 128) != 0 ? RandomTransactionId.INSTANCE : newTransactionId);
    }

    public final ExternalStore getStore() {
        return this.store;
    }

    /**
     * Stores other than STRIPE and AGHANIM match neither branch, so nothing is sent and no
     * callback runs.
     */
    public final void buy(ExternalBuyRequest request, Activity activity) {
        ExternalStore selectedStore = store;
        if (selectedStore == ExternalStore.STRIPE) {
            buyOnStripe(request, activity);
        } else if (selectedStore == ExternalStore.AGHANIM) {
            buyOnAghanim(request, activity);
        }
    }

    private final void buyOnAghanim(ExternalBuyRequest request, Activity activity) {
        ExternalCheckoutApi apiInstance = api;
        ExternalStore storeInstance = store;
        // No transaction id is sent here; the server's answer supplies it.
        CheckoutRequest checkoutRequest = checkoutRequest(request, null);
        apiInstance.createCheckout(storeInstance, checkoutRequest,
                new AghanimCheckoutReady(request, activity),
                new AghanimCheckoutFailed(request));
    }

    private final class AghanimCheckoutReady extends Lambda implements Function1 {
        final ExternalBuyRequest request;
        final Activity activity;

        AghanimCheckoutReady(ExternalBuyRequest request, Activity activity) {
            super(1);
            this.request = request;
            this.activity = activity;
        }

        public final void invoke(CheckoutResponse checkoutResponse) {
            String transactionId = checkoutResponse.getTransactionId();
            // A null or empty id from the server becomes "unknown", so analytics and the Purchase
            // never receive a blank id.
            String txId = transactionId != null && transactionId.length() > 0 ? transactionId : null;
            if (txId == null) {
                txId = "unknown";
            }
            
            // For Aghanim the start event is sent only after the server answers, which is why the
            // failure callback sends one as well.
            analytics.onPurchaseStarted(request.getSku(), "android", txId, store.getStoreName(), request.getProductId());
            
            String url = checkoutResponse.getUrl();
            // A null URL is opened as an empty string.
            if (url == null) {
                url = "";
            }
            openCheckout(request.getSku(), txId, url, activity);
        }

        @Override
        public Object invoke(Object checkoutResponse) {
            invoke((CheckoutResponse) checkoutResponse);
            return Unit.INSTANCE;
        }
    }

    private final class AghanimCheckoutFailed extends Lambda implements Function1 {
        final ExternalBuyRequest request;

        AghanimCheckoutFailed(ExternalBuyRequest request) {
            super(1);
            this.request = request;
        }

        public final void invoke(String errorMessage) {
            // Sends the start event with id "unknown" before the failure, so analytics always sees
            // a start followed by its failure under the same id.
            analytics.onPurchaseStarted(request.getSku(), "android", "unknown", store.getStoreName(), request.getProductId());
            reportCheckoutFailure(request.getSku(), "unknown", errorMessage);
        }

        @Override
        public Object invoke(Object errorMessage) {
            invoke((String) errorMessage);
            return Unit.INSTANCE;
        }
    }

    private final void buyOnStripe(ExternalBuyRequest request, Activity activity) {
        String description = request.getCustomDescription();
        // A missing description is only logged, and the request still goes out with it null or
        // empty.
        if (description == null || description.length() == 0) {
            Logger.warn(this, "Purchase initialized on Stripe with empty custom description.");
        }
        // The id is made before the request, then given to analytics, the server and the success
        // path, so a later deep link can be matched by it.
        String transactionId = (String) newTransactionId.invoke();
        analytics.onPurchaseStarted(request.getSku(), "android", transactionId, store.getStoreName(), request.getProductId());
        
        api.createCheckout(store,
                checkoutRequest(request, transactionId),
                new StripeCheckoutReady(request, transactionId, activity),
                new StripeCheckoutFailed(request, transactionId));
    }

    private final class StripeCheckoutReady extends Lambda implements Function1 {
        final ExternalBuyRequest request;
        final String transactionId;
        final Activity activity;

        StripeCheckoutReady(ExternalBuyRequest request, String transactionId, Activity activity) {
            super(1);
            this.request = request;
            this.transactionId = transactionId;
            this.activity = activity;
        }

        public final void invoke(CheckoutResponse checkoutResponse) {
            String url = checkoutResponse.getUrl();
            openCheckout(request.getSku(), transactionId, url != null ? url : "", activity);
        }

        @Override
        public Object invoke(Object checkoutResponse) {
            invoke((CheckoutResponse) checkoutResponse);
            return Unit.INSTANCE;
        }
    }

    private final class StripeCheckoutFailed extends Lambda implements Function1 {
        final ExternalBuyRequest request;
        final String transactionId;

        StripeCheckoutFailed(ExternalBuyRequest request, String transactionId) {
            super(1);
            this.request = request;
            this.transactionId = transactionId;
        }

        public final void invoke(String errorMessage) {
            // Reports under the locally made id; no second start event is sent because buyOnStripe
            // already sent one.
            reportCheckoutFailure(request.getSku(), this.transactionId, errorMessage);
        }

        @Override
        public Object invoke(Object errorMessage) {
            invoke((String) errorMessage);
            return Unit.INSTANCE;
        }
    }

    private final CheckoutRequest checkoutRequest(ExternalBuyRequest request, String transactionId) {
        CheckoutIdentity checkoutIdentity = (CheckoutIdentity) identity.invoke();
        String description = null;
        
        ExternalStore currentStore = store;
        // Only Stripe requests carry the custom description; Aghanim requests send null.
        if (currentStore == ExternalStore.STRIPE) {
            description = request.getCustomDescription();
        }
        
        return new CheckoutRequest(
                checkoutIdentity.getPlayerId(),
                checkoutIdentity.getBundleId(),
                checkoutIdentity.getTenantId(),
                request.getSku(),
                "android",
                checkoutIdentity.getDeviceId(),
                request.getCustomMetadata(),
                transactionId,
                description);
    }

    private final void openCheckout(String sku, String transactionId, String url,
                                    Activity activity) {
        Logger.log(this, "Checkout URL received for '" + sku + "'.");
        // The listener hears of success as soon as a URL exists, before the user has paid; the
        // paid state comes later through onDeepLink and onPaymentOk. With BrowserCheckoutUrlOpener
        // the page opens after a handler post, so the listener runs first.
        listener.onPurchaseSuccess(purchaseOf(sku, transactionId));
        urlOpener.open(activity, url);
    }

    private final Purchase purchaseOf(String sku, String transactionId) {
        // The Purchase carries the SKU, the transaction id and the store type, with no purchase
        // time.
        return new Purchase(sku, transactionId, (Long) null, store.getStoreType(), (String) null, 20, (DefaultConstructorMarker) null);
    }

    private final void reportCheckoutFailure(String sku, String transactionId, String message) {
        Logger.warn(this, "Checkout URL request failed for '" + sku + "': " + message);
        // Both analytics events use code 7, the same message and the transaction id; the listener
        // gets the SKU with CHECKOUT_URL_REQUEST_FAILED.
        analytics.onCheckoutUrlRequestFailed(transactionId, PUBLIC_API_CHECKOUT_URL_REQUEST_FAILED_CODE, message);
        analytics.onPurchaseFailed(transactionId, PUBLIC_API_CHECKOUT_URL_REQUEST_FAILED_CODE, message);
        listener.onPurchaseError(new PurchaseErrorResult(sku, StoreErrorType.CHECKOUT_URL_REQUEST_FAILED, message));
    }

    public final boolean onDeepLink(Uri uri) {
        // Intrinsics.areEqual compares null-safely; any other path returns false and leaves the
        // link to other handlers.
        if (!Intrinsics.areEqual(uri.getPath(), store.getDeepLinkPath())) {
            return false;
        }
        
        // Each missing query parameter becomes "unknown", so later steps never see null.
        String status = uri.getQueryParameter("status");
        if (status == null) status = UNKNOWN;
        
        String sku = uri.getQueryParameter("sku");
        if (sku == null) sku = UNKNOWN;
        
        String transactionId = uri.getQueryParameter("transaction_id");
        if (transactionId == null) transactionId = UNKNOWN;
        
        Logger.log(this, "Checkout deep link received for '" + sku + "' with status '" + status + "'.");
        
        // The comparison is case-sensitive. Example: status=success&sku=gems&transaction_id=abc
        // calls onPaymentOk with Purchase(gems, abc), then records the payment at the current
        // clock time and the purchase success under abc.
        if (status.equals(STATUS_SUCCESS)) {
            listener.onPaymentOk(purchaseOf(sku, transactionId));
            analytics.onPaymentSucceeded(sku, transactionId, ((Number) clock.invoke()).longValue(), store.getStoreName());
            analytics.onPurchaseSucceeded(transactionId);
        } else if (status.equals(STATUS_CANCEL)) {
            // A cancel reaches analytics only; the listener is not called.
            analytics.onPurchaseCanceled(transactionId);
        } else {
            // Any other status, including a missing one read as "unknown", is logged to analytics
            // as a failed payment with code 6; the listener is not called.
            analytics.onPaymentFailed(transactionId, PUBLIC_API_PAYMENT_FAILED_CODE, PAYMENT_FAILED_REASON);
        }
        // Returns true for every link on this store's path, whatever its status.
        return true;
    }
}
