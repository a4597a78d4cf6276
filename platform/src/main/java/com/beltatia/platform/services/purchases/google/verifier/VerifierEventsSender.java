package com.beltatia.platform.services.purchases.google.verifier;

import com.beltatia.platform.services.purchases.StoreErrorType;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.google.GooglePurchase;
import com.beltatia.platform.services.purchases.google.GooglePurchaseKt;

public final class VerifierEventsSender {
    private final PurchasesAnalytics purchasesAnalytics;

    public VerifierEventsSender(PurchasesAnalytics purchasesAnalytics) {
        this.purchasesAnalytics = purchasesAnalytics;
    }

    /**
     * isNewPurchase reaches only the restore-flow events and is ignored outside that flow.
     */
    public final void sendSuccessEvents(GooglePurchase purchase, boolean isRestoreFlow, boolean isNewPurchase) {
        if (isRestoreFlow) {
            this.purchasesAnalytics.onRestoreReceiptValidated(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount(), isNewPurchase);
            this.purchasesAnalytics.onRestoreSucceeded(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount(), isNewPurchase);
        } else {
            this.purchasesAnalytics.onReceiptValidated(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount());
        }

    }

    public final void sendFailedEvent(GooglePurchase purchase, boolean isRestoreFlow, boolean isNewPurchase, Exception exception) {
        // An exception without a message, such as a bare new RuntimeException(), is reported as
        // "Unknown".
        String message = exception.getMessage();
        if (message == null) {
            message = "Unknown";
        }

        // Every failure uses the VERIFICATION_FAILED code whatever the exception is, so only the
        // message tells failures apart.
        if (isRestoreFlow) {
            this.purchasesAnalytics.onRestoreFailedToValidate(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount(), isNewPurchase, StoreErrorType.VERIFICATION_FAILED.getErrorCode(), message);
            // The restore-level event gets only the code and message, not the purchase.
            this.purchasesAnalytics.onRestoreFailed(StoreErrorType.VERIFICATION_FAILED.getErrorCode(), message);
        } else {
            this.purchasesAnalytics.onFailedToValidate(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount(), StoreErrorType.VERIFICATION_FAILED.getErrorCode(), message);
        }

    }

    /**
     * Unlike sendFailedEvent, the code and message come from the caller and are passed through
     * unchanged.
     */
    public final void sendDeniedEvent(GooglePurchase purchase, boolean isRestoreFlow, boolean isNewPurchase, int errorCode, String message) {
        if (isRestoreFlow) {
            this.purchasesAnalytics.onRestoreReceiptNotValidated(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount(), isNewPurchase, errorCode, message);
            this.purchasesAnalytics.onRestoreFailed(errorCode, message);
        } else {
            this.purchasesAnalytics.onReceiptNotValidated(GooglePurchaseKt.toDomain(purchase), purchase.getValidationRetryCount(), errorCode, message);
        }

    }
}
