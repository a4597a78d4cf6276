/*
 * Acknowledges Google Play purchases through BillingClient and calls back once a purchase counts
 * as acknowledged. Failed attempts are rescheduled without limit through RetryHelper under the
 * "acknowledgePurchase" operation. Each retry re-enters acknowledgePurchase with the same purchase
 * and callback, and a success resets that operation's backoff. setBillingClient must run before
 * any purchase needs acknowledging.
 */
package com.beltatia.platform.services.purchases.google;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.eldatec.libs.core.Logger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseAcknowledger {
    public BillingClient billingClient;
    private final RetryHelper retryHelper;
    public final void acknowledgePurchase(GooglePurchase purchase, Function0 onPurchaseAcknowledged) {

        // A purchase that is already acknowledged, or whose state is not 0, skips the billing call
        // and reports done at once.
        if (purchase.isAcknowledged() || purchase.getPurchaseState() != 0) {
            onPurchaseAcknowledged.invoke();
        } else {
            Logger.log(this, "acknowledging purchase " + purchase.getSku());
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getToken()).build();
            getBillingClient().acknowledgePurchase(acknowledgePurchaseParams,
                    result -> handleAcknowledgeResult(this, purchase, onPurchaseAcknowledged, result));
        }
    }

    public final BillingClient getBillingClient() {
        BillingClient billingClient = this.billingClient;
        if (billingClient == null) {
            // Throws UninitializedPropertyAccessException when setBillingClient was never called.
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            throw null;
        }

        return billingClient;
    }

    public final void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    public PurchaseAcknowledger(RetryHelper retryHelper) {
        super();
        this.retryHelper = retryHelper;
    }


    private static final void handleAcknowledgeResult(PurchaseAcknowledger acknowledger, GooglePurchase purchase, Function0 onAcknowledged, BillingResult result) {
        // Code 0 is BillingResponse.OK. Any other code, including timeouts and disconnects,
        // schedules another attempt with no limit.
        if (result.getResponseCode() == 0) {
            Logger.log(acknowledger, "purchase acknowledged: " + purchase.getSku());
            // Resetting here means the next failure backs off from 1 second again rather than from
            // the longer interval reached before.
            acknowledger.retryHelper.resetWaitTime("acknowledgePurchase");
            onAcknowledged.invoke();
        } else {
            acknowledger.retryHelper.retryInfinitely("acknowledgePurchase", (Function0)(new AcknowledgePurchaseRetry(acknowledger, purchase, onAcknowledged)));
        }

    }
}
