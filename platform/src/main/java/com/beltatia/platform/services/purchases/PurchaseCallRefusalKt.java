/*
 * Seven codes get their own error type. Codes such as ALREADY_INITIALIZED, FAILED_TO_INITIALIZE,
 * PRODUCTS_RETRIEVAL_FAILED, PURCHASE_RESTORE_FAILED and PURCHASE_IN_PROGRESS fall to the default
 * branch.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.PurchaseBuyError;
import com.beltatia.platform.api.purchases.PurchaseError;

/**
 * Turns a canonical error code and its message into the matching
 * {@link PurchaseBuyError}; unknown codes become a payment failure.
 */
public final class PurchaseCallRefusalKt {
    
    public static final PurchaseBuyError purchaseBuyErrorOf(String wireCode, String message) {
        wireCode.getClass();
        message.getClass();
        
        // A string switch matches with equals, so spelling and case must be exact: "user_canceled"
        // becomes a PaymentFailed. The message is passed through unchanged in every branch.
        switch (wireCode) {
            case CanonicalPurchaseErrorCodes.USER_CANCELED:
                return new PurchaseError.UserCanceled(message);

            case CanonicalPurchaseErrorCodes.PRODUCT_NOT_LOADED:
                return new PurchaseError.ProductNotLoaded(message);

            case CanonicalPurchaseErrorCodes.CHECKOUT_URL_REQUEST_FAILED:
                return new PurchaseError.CheckoutUrlRequestFailed(message);

            case CanonicalPurchaseErrorCodes.PURCHASE_PENDING:
                return new PurchaseError.PurchasePending(message);

            case CanonicalPurchaseErrorCodes.RECEIPT_VALIDATION_FAILED:
                return new PurchaseError.ReceiptValidationFailed(message);

            case CanonicalPurchaseErrorCodes.INVALID_RECEIPT:
                return new PurchaseError.InvalidReceipt(message);

            case CanonicalPurchaseErrorCodes.NOT_INITIALIZED:
                return new PurchaseError.NotInitialized(message);

            // PAYMENT_FAILED has no branch of its own and shares the default.
            case CanonicalPurchaseErrorCodes.PAYMENT_FAILED:

            default:
                return new PurchaseError.PaymentFailed(message);
        }
    }
}
