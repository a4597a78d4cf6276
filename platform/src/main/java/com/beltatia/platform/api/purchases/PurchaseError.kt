/*
 * Defines the errors that purchase calls can report, grouped by flow through the narrower error
 * interfaces each case implements: buying, restoring, loading products and initialization. Every
 * data class case returns its constructor reason as the message, so the text is chosen by whoever
 * creates the error.
 */
package com.beltatia.platform.api.purchases

import com.beltatia.platform.api.PlatformError

/**
 * Being sealed, a when over these cases can be exhaustive without an else branch.
 */
public sealed interface PurchaseError: PlatformError {

    public data class ProductNotLoaded(val reason: String): PurchaseBuyError {
        override val message: String
            get() = reason
    }

    public data class UserCanceled(val reason: String):
        PurchaseBuyError {
        override val message: String
            get() = reason
    }

    public data class PaymentFailed(val reason: String):
        PurchaseBuyError {
        override val message: String
            get() = reason
    }

    /**
     * This is the only case that is both a buy and a restore error, so either flow can report it.
     */
    public data class NotInitialized(val reason: String):
        PurchaseBuyError, PurchaseRestoreError {
        override val message: String
            get() = reason
    }

    public data class CheckoutUrlRequestFailed(val reason: String):
        PurchaseBuyError {
        override val message: String
            get() = reason
    }

    public data class InvalidReceipt(val reason: String):
        PurchaseBuyError {
        override val message: String
            get() = reason
    }

    public data class ReceiptValidationFailed(val reason: String):
        PurchaseBuyError {
        override val message: String
            get() = reason
    }

    public data class PurchasePending(val reason: String):
        PurchaseBuyError {
        override val message: String
            get() = reason
    }

    public data class ProductsRetrievalFailed(val reason: String):
        ProductsRequestError {
        override val message: String
            get() = reason
    }

    public data class FailedToInitialize(val reason: String):
        PurchasesInitializationError {
        override val message: String
            get() = reason
    }

    public data class AlreadyInitialized(val reason: String):
        PurchasesInitializationError {
        override val message: String
            get() = reason
    }

    /**
     * It has no reason to carry, so a single object with a fixed message stands for every restore
     * failure.
     */
    public data object PurchaseRestoreFailed: PurchaseRestoreError {
        override val message: String = "Failed to restore purchases"
    }
}
