/*
 * Describes why a purchase call was refused, as a code, a message and an optional field, with
 * factories for common refusals and a conversion to a buy error.
 */
package com.beltatia.platform.services.purchases

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.purchases.PurchaseBuyError

@PlatformBindingApi
data class PurchaseCallRefusal(
    val code: String,
    val message: String,
    val field: String? = null,
) {
    /**
     * Only the code and message carry over; the field is dropped in the conversion.
     */
    internal fun toBuyError(): PurchaseBuyError = PurchaseCallRefusalKt.purchaseBuyErrorOf(code, message)

    companion object {
        fun notInitialized() =
            PurchaseCallRefusal("NOT_INITIALIZED", "Purchases is not initialized.")

        fun productNotLoaded(sku: String) =
            PurchaseCallRefusal("PRODUCT_NOT_LOADED", "The SKU '$sku' was not initialized.")

        // Internal, unlike the other factories, so only code inside the module can build this
        // refusal.
        internal fun noForegroundActivity() =
            PurchaseCallRefusal(
                "PAYMENT_FAILED",
                "No activity is in the foreground to show the purchase on.",
            )
    }
}
