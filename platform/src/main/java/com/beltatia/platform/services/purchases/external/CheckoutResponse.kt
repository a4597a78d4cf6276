/*
 * Holds a checkout reply whose url and transactionId are both nullable, so callers must check each
 * before use.
 */
package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName

data class CheckoutResponse(
    @SerializedName("url") val url: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null
)
