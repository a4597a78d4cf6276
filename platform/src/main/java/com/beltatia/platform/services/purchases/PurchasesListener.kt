/*
 * Declares the callbacks a purchases store raises for restores, product updates, disabled
 * purchases, successful purchases, payments and errors. The companion's forwardingTo builds a
 * relay that looks up its target again on every callback. This lets a listener be created before
 * the object it should notify exists; it starts delivering as soon as the supplier returns one.
 */
package com.beltatia.platform.services.purchases

import com.beltatia.platform.api.purchases.Purchase

/**
 * Simple listener interface for purchase callbacks.
 * Consumers can implement this to handle purchase events.
 */
interface PurchasesListener {
    /**
     * Overrides inherit the null default for errorType and cannot declare a default of their own.
     */
    fun onPurchasesRestoreFinished(success: Boolean, purchases: List<Purchase>, errorType: StoreErrorType? = null)
    fun onProductsUpdateFinished(products: List<String>)
    fun onProductsUpdateFailed(errorString: String)
    fun onPurchasesDisabled(errorString: String)
    fun onPurchaseSuccess(purchase: Purchase)
    fun onPaymentOk(purchase: Purchase)
    fun onPurchaseError(onPurchaseErrorResult: PurchaseErrorResult)

    companion object {
        /** Forwards every callback to the listener returned by [current], a null-safe no-op while none is set yet. */
        fun forwardingTo(current: () -> PurchasesListener?) = object : PurchasesListener {
            override fun onPurchasesRestoreFinished(
                success: Boolean,
                purchases: List<Purchase>,
                errorType: StoreErrorType?,
            ) {
                // The supplier is called for each event and its result is not cached; while it
                // returns null, the event is dropped rather than queued.
                current()?.onPurchasesRestoreFinished(success, purchases, errorType)
            }

            override fun onProductsUpdateFinished(products: List<String>) {
                current()?.onProductsUpdateFinished(products)
            }

            override fun onProductsUpdateFailed(errorString: String) {
                current()?.onProductsUpdateFailed(errorString)
            }

            override fun onPurchasesDisabled(errorString: String) {
                current()?.onPurchasesDisabled(errorString)
            }

            override fun onPurchaseSuccess(purchase: Purchase) {
                current()?.onPurchaseSuccess(purchase)
            }

            override fun onPaymentOk(purchase: Purchase) {
                current()?.onPaymentOk(purchase)
            }

            override fun onPurchaseError(onPurchaseErrorResult: PurchaseErrorResult) {
                current()?.onPurchaseError(onPurchaseErrorResult)
            }
        }
    }
}
