package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName as pv1

/**
 * Both fields default to null, so either may be absent; check before use.
 */
data class CheckoutResponse(
    @pv1("url") val url: String? = null,
    @pv1("transaction_id") val transactionId: String? = null
)
