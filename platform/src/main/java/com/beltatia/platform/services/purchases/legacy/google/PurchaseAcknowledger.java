/*
 * Acknowledges Google Play purchases and retries failed acknowledgements through RetryHelper until
 * one succeeds. setBillingClient must be called before acknowledgePurchase; otherwise
 * getBillingClient throws. The onPurchaseAcknowledged callback runs once a purchase needs no
 * acknowledgement or the billing client reports success.
 */
package com.beltatia.platform.services.purchases.legacy.google;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.purchases.google.RetryHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;


public final class PurchaseAcknowledger {
    public BillingClient billingClient;
    private final RetryHelper retryHelper;

    public PurchaseAcknowledger(RetryHelper retryHelper) {
        this.retryHelper = retryHelper;
    }

    /**
     * A response code of 0 is treated as success: the retry wait time is reset and the caller is
     * notified. Any other code schedules a retry that re-enters acknowledgePurchase with the same
     * purchase and callback, so the callback is delayed until an attempt succeeds. The same retry
     * key is used for every purchase.
     */
    private static final void acknowledgePurchase$lambda$0(PurchaseAcknowledger purchaseAcknowledger, GooglePurchase googlePurchase, Function0 onPurchaseAcknowledged, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Logger.log(purchaseAcknowledger, "purchase acknowledged: " + googlePurchase.getSku());
            purchaseAcknowledger.retryHelper.resetWaitTime("acknowledgePurchase");
            onPurchaseAcknowledged.invoke();
            return;
        }
        purchaseAcknowledger.retryHelper.retryInfinitely("acknowledgePurchase", () -> {
            purchaseAcknowledger.acknowledgePurchase(googlePurchase, onPurchaseAcknowledged);
            return Unit.INSTANCE;
        });
    }

    /**
     * Throws UninitializedPropertyAccessException when no client has been set yet.
     */
    public final BillingClient getBillingClient() {
        BillingClient billingClient = this.billingClient;
        if (billingClient != null) {
            return billingClient;
        }
        Intrinsics.throwUninitializedPropertyAccessException("billingClient");
        throw null;
    }

    public final void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    public final void acknowledgePurchase(GooglePurchase googlePurchase, Function0<Unit> onPurchaseAcknowledged) {
        // Purchases that are already acknowledged, or whose state is anything other than 0, skip
        // the billing call, and the callback runs at once.
        if (googlePurchase.isAcknowledged() || googlePurchase.getPurchaseState() != 0) {
            onPurchaseAcknowledged.invoke();
            return;
        }
        Logger.log(this, "acknowledging purchase " + googlePurchase.getSku());
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(googlePurchase.getToken()).build();
        getBillingClient().acknowledgePurchase(params, billingResult -> acknowledgePurchase$lambda$0(this, googlePurchase, onPurchaseAcknowledged, billingResult));
    }
}
