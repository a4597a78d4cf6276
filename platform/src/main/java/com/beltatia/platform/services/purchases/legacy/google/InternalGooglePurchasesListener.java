/*
 * Wraps another PurchasesListener so that every callback is logged on the calling thread and then
 * delivered to the wrapped listener on the main thread. Each override logs first and does any
 * reporting synchronously: success sends a telemetry metric, and errors send both telemetry and
 * analytics. It then posts the forwarding call to a Handler on the main Looper. The wrapped
 * listener is therefore never called inside the original callback; it runs later, once the main
 * thread handles the posted message. Calls posted to the same Handler run in the order they were
 * posted.
 */
package com.beltatia.platform.services.purchases.legacy.google;

import android.os.Handler;
import android.os.Looper;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.purchases.legacy.Purchase;
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult;
import com.beltatia.platform.services.purchases.legacy.PurchasesListener;
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.legacy.telemetry.PurchasesTelemetry;

import java.util.List;

public final class InternalGooglePurchasesListener implements PurchasesListener {
    /**
     * Bound to the main Looper when the object is built, so construction works from any thread and
     * every post targets the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesAnalytics purchasesAnalytics;
    private final PurchasesTelemetry purchasesTelemetry;
    private final PurchasesListener wrappedListener;

    public InternalGooglePurchasesListener(PurchasesListener purchasesListener, PurchasesAnalytics purchasesAnalytics, PurchasesTelemetry purchasesTelemetry) {
        this.wrappedListener = purchasesListener;
        this.purchasesAnalytics = purchasesAnalytics;
        this.purchasesTelemetry = purchasesTelemetry;
    }

    /**
     * These static helpers are the bodies of the posted Runnables; each one passes its arguments
     * unchanged to the matching wrappedListener method on the main thread.
     */
    private static final void onProductsUpdateFinished$lambda$0(InternalGooglePurchasesListener internalGooglePurchasesListener, List list) {
        internalGooglePurchasesListener.wrappedListener.onProductsUpdateFinished(list);
    }

    private static final void onProductsUpdateFailed$lambda$1(InternalGooglePurchasesListener internalGooglePurchasesListener, String errorReason) {
        internalGooglePurchasesListener.wrappedListener.onProductsUpdateFailed(errorReason);
    }

    private static final void onPaymentOk$lambda$5(InternalGooglePurchasesListener internalGooglePurchasesListener, Purchase purchase) {
        internalGooglePurchasesListener.wrappedListener.onPaymentOk(purchase);
    }

    private static final void onPurchaseSuccess$lambda$4(InternalGooglePurchasesListener internalGooglePurchasesListener, Purchase purchase) {
        internalGooglePurchasesListener.wrappedListener.onPurchaseSuccess(purchase);
    }

    private static final void onPurchaseError$lambda$6(InternalGooglePurchasesListener internalGooglePurchasesListener, PurchaseErrorResult purchaseErrorResult) {
        internalGooglePurchasesListener.wrappedListener.onPurchaseError(purchaseErrorResult);
    }

    private static final void onPurchasesDisabled$lambda$2(InternalGooglePurchasesListener internalGooglePurchasesListener, String errorReason) {
        internalGooglePurchasesListener.wrappedListener.onPurchasesDisabled(errorReason);
    }

    private static final void onPurchasesRestoreFinished$lambda$3(InternalGooglePurchasesListener internalGooglePurchasesListener, boolean success, List list) {
        internalGooglePurchasesListener.wrappedListener.onPurchasesRestoreFinished(success, list);
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onProductsUpdateFinished(List<String> list) {
        // The list holds the skus that failed to load, and only its size is logged; a null list
        // throws NullPointerException here before anything is posted.
        Logger.log(this, "onProductsUpdateFinished; " + list.size() + " skus not loaded");
        this.mainHandler.post(() -> onProductsUpdateFinished$lambda$0(this, list));
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onProductsUpdateFailed(String errorReason) {
        Logger.log(this, "onProductsUpdateFailed; errorReason=" + errorReason);
        this.mainHandler.post(() -> onProductsUpdateFailed$lambda$1(this, errorReason));
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onPaymentOk(Purchase purchase) {
        Logger.log(this, "onPaymentOk");
        this.mainHandler.post(() -> onPaymentOk$lambda$5(this, purchase));
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onPurchaseSuccess(Purchase purchase) {
        Logger.log(this, "onPurchaseSuccess");
        // Telemetry is sent on the caller's thread before the post, so the metric is recorded even
        // before the wrapped listener sees the success.
        this.purchasesTelemetry.sendPurchaseFlowSuccessMetric(purchase.getSku());
        this.mainHandler.post(() -> onPurchaseSuccess$lambda$4(this, purchase));
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onPurchaseError(PurchaseErrorResult purchaseErrorResult) {
        Logger.log(this, "onPurchaseError; errorReason=" + purchaseErrorResult.getErrorMessage());
        // Telemetry gets the error type's enum name, while analytics below gets its numeric error
        // code and message; both calls run before the wrapped listener is notified.
        this.purchasesTelemetry.sendPurchaseFlowErrorMetric(purchaseErrorResult.getSku(), purchaseErrorResult.getType().name());
        this.purchasesAnalytics.onPurchaseFailed(purchaseErrorResult.getSku(), purchaseErrorResult.getType().getErrorCode$platform_release(), purchaseErrorResult.getErrorMessage());
        this.mainHandler.post(() -> onPurchaseError$lambda$6(this, purchaseErrorResult));
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onPurchasesDisabled(String errorReason) {
        Logger.log(this, "onPurchasesDisabled; errorReason=" + errorReason);
        this.mainHandler.post(() -> onPurchasesDisabled$lambda$2(this, errorReason));
    }

    @Override // com.beltatia.platform.services.purchases.legacy.PurchasesListener
    public void onPurchasesRestoreFinished(boolean success, List<Purchase> list) {
        Logger.log(this, "onPurchasesRestoreFinished; success=" + success);
        // The restore result and the purchase list are forwarded as they are, so the wrapped
        // listener receives the same list instance.
        this.mainHandler.post(() -> onPurchasesRestoreFinished$lambda$3(this, success, list));
    }
}
