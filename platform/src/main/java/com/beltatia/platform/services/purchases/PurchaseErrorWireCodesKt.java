/*
 * Maps a PurchaseError to its code string, the reverse of purchaseBuyErrorOf. Passing a code from
 * here back through purchaseBuyErrorOf restores the same error type only for PaymentFailed and the
 * seven codes that have their own branch there. AlreadyInitialized, FailedToInitialize,
 * ProductsRetrievalFailed and PurchaseRestoreFailed come back as PaymentFailed, and
 * PURCHASE_IN_PROGRESS is never produced here.
 */
package com.beltatia.platform.services.purchases;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.purchases.PurchaseError;

/**
 * Maps each {@link PurchaseError} to its canonical error code.
 */
public final class PurchaseErrorWireCodesKt {
    
    public static final String getWireCode(PurchaseError error ) {
        error.getClass();
        
        if (error instanceof PurchaseError.AlreadyInitialized) {
            return CanonicalPurchaseErrorCodes.ALREADY_INITIALIZED;
        } else if (error instanceof PurchaseError.NotInitialized) {
            return CanonicalPurchaseErrorCodes.NOT_INITIALIZED;
        } else if (error instanceof PurchaseError.FailedToInitialize) {
            return CanonicalPurchaseErrorCodes.FAILED_TO_INITIALIZE;
        } else if (error instanceof PurchaseError.ProductsRetrievalFailed) {
            return CanonicalPurchaseErrorCodes.PRODUCTS_RETRIEVAL_FAILED;
        } else if (error instanceof PurchaseError.UserCanceled) {
            return CanonicalPurchaseErrorCodes.USER_CANCELED;
        } else if (error instanceof PurchaseError.ProductNotLoaded) {
            return CanonicalPurchaseErrorCodes.PRODUCT_NOT_LOADED;
        } else if (error instanceof PurchaseError.PaymentFailed) {
            return CanonicalPurchaseErrorCodes.PAYMENT_FAILED;
        } else if (error instanceof PurchaseError.CheckoutUrlRequestFailed) {
            return CanonicalPurchaseErrorCodes.CHECKOUT_URL_REQUEST_FAILED;
        } else if (error instanceof PurchaseError.PurchasePending) {
            return CanonicalPurchaseErrorCodes.PURCHASE_PENDING;
        } else if (error.equals(PurchaseError.PurchaseRestoreFailed.INSTANCE)) {
            return CanonicalPurchaseErrorCodes.PURCHASE_RESTORE_FAILED;
        } else if (error instanceof PurchaseError.ReceiptValidationFailed) {
            return CanonicalPurchaseErrorCodes.RECEIPT_VALIDATION_FAILED;
        } else if (error instanceof PurchaseError.InvalidReceipt) {
            return CanonicalPurchaseErrorCodes.INVALID_RECEIPT;
        } else {
            // A PurchaseError subtype not listed throws rather than getting a default code, so
            // each new subtype needs its own branch here.
            throw new NoWhenBranchMatchedException();
        }
    }
    
    @PlatformBindingApi
    public static void getWireCode$annotations(PurchaseError purchaseError) {
    }
}
