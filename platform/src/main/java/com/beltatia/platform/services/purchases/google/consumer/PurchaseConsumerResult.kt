/*
 * Consume outcome code, with optional error message and numeric error code.
 */
package com.beltatia.platform.services.purchases.google.consumer

data class PurchaseConsumerResult(
    val code: PurchaseConsumerResultCode,
    val errorMessage: String? = null,
    val errorCode:Int? = null
)
