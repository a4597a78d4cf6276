/*
 * Wraps another PurchasesListener. Each callback logs what happened and then reposts the same
 * call, with the same arguments, to the Android main thread through a Handler. That way the
 * wrapped listener always runs on the main looper, whatever thread the billing code calls from.
 * Purchase errors also report telemetry and analytics, and purchase successes also report
 * telemetry, on the calling thread before the post. Because delivery is posted, the wrapped
 * callback runs later, in the order the calls were posted.
 */
package com.beltatia.platform.services.purchases.google;

import android.os.Handler;
import android.os.Looper;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.services.purchases.PurchaseErrorResult;
import com.beltatia.platform.services.purchases.PurchasesListener;
import com.beltatia.platform.services.purchases.StoreErrorType;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.telemetry.PurchasesTelemetry;

import java.util.List;

public final class InternalGooglePurchasesListener implements PurchasesListener {
    /**
     * Bound to the main looper at construction, so every forwarded call runs on the main thread.
     */
    private final Handler mainHandler;
    private final PurchasesListener wrappedListener;
    private final PurchasesAnalytics purchasesAnalytics;
    private final PurchasesTelemetry purchasesTelemetry;


    public InternalGooglePurchasesListener(PurchasesListener wrappedListener,
                                           PurchasesAnalytics purchasesAnalytics, PurchasesTelemetry purchasesTelemetry) {

        this.wrappedListener = wrappedListener;
        this.purchasesAnalytics = purchasesAnalytics;
        this.purchasesTelemetry = purchasesTelemetry;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPaymentOk(Purchase purchase) {
        Logger.log(this, "onPaymentOk");
        mainHandler.post(() -> wrappedListener.onPaymentOk(purchase));
    }

    @Override
    public void onProductsUpdateFailed(String errorReason) {
        Logger.log(this, "onProductsUpdateFailed; errorReason=" + errorReason);
        mainHandler.post(() -> wrappedListener.onProductsUpdateFailed(errorReason));
    }

    @Override
    public void onProductsUpdateFinished(List<String> skusNotLoaded) {
        // The list is dereferenced for the log line, so skusNotLoaded must not be null here.
        Logger.log(this, "onProductsUpdateFinished; " + skusNotLoaded.size() + " skus not loaded");
        mainHandler.post(() -> wrappedListener.onProductsUpdateFinished(skusNotLoaded));
    }

    @Override
    public void onPurchaseError(PurchaseErrorResult errorReason) {
        Logger.log(this, "onPurchaseError; errorReason=" + errorReason.getErrorMessage());
        // Telemetry receives the error type's enum name, while analytics receives its numeric
        // error code and message. Both calls run before the post, on the caller's thread.
        purchasesTelemetry.sendPurchaseFlowErrorMetric(errorReason.getSku(), errorReason.getType().name());
        purchasesAnalytics.onPurchaseFailed(errorReason.getSku(), errorReason.getType().getErrorCode(), errorReason.getErrorMessage());
        mainHandler.post(() -> wrappedListener.onPurchaseError(errorReason));
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        Logger.log(this, "onPurchaseSuccess");
        // Only the success path records telemetry; onPaymentOk posts without any metric.
        purchasesTelemetry.sendPurchaseFlowSuccessMetric(purchase.getSku());
        mainHandler.post(() -> wrappedListener.onPurchaseSuccess(purchase));
    }

    @Override
    public void onPurchasesDisabled(String errorReason) {
        Logger.log(this, "onPurchasesDisabled; errorReason=" + errorReason);
        mainHandler.post(() -> wrappedListener.onPurchasesDisabled(errorReason));
    }

    @Override
    public void onPurchasesRestoreFinished(boolean success, List<? extends Purchase> purchases, StoreErrorType type) {
        Logger.log(this, "onPurchasesRestoreFinished; success=" + success);
        mainHandler.post(() -> wrappedListener.onPurchasesRestoreFinished(success, purchases, type));
    }

}
