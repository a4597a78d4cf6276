/*
 * Outcome of one consume call; errorCode carries a status code when one applies.
 */
package com.beltatia.platform.services.purchases.legacy.google.consumer

data class PurchaseConsumerResult(
    val code: PurchaseConsumerResultCode,
    val errorMessage: String? = null,
    val errorCode: Int? = null
)
