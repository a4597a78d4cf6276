package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName as pv1

/**
 * Analytics data of an external buy flow.
 */
data class ExternalBuyFlowAnalyticsData(
    @pv1("productId") val productId: String,
    @pv1("purchaseLocation") val purchaseLocation: String,
    @pv1("localCurrency") val localCurrency: String,
    @pv1("price") val price: String,
    @pv1("transactionId") val transactionId: String,
    @pv1("store") val store: String,
    @pv1("transactionDate") var transactionDate: String? = null
) {
    /**
     * Always holds the seven fixed keys; transactionDate is added only as an optional eighth.
     */
    fun toMap(): Map<String, String> {
        // The transaction id is reported both as the purchases flow id and as the transaction id.
        return mutableMapOf<String, String>(
            "productId" to productId,
            "purchaseLocation" to purchaseLocation,
            "localCurrency" to localCurrency,
            "price" to price,
            "purchasesFlowId" to transactionId,
            "transactionId" to transactionId,
            "store" to store,
        ).apply {
            // Null and empty dates are both left out, so the map never carries an empty
            // transactionDate.
            transactionDate?.takeIf { it.isNotEmpty() }?.let {
                put("transactionDate", it)
            }
        }
    }
}
