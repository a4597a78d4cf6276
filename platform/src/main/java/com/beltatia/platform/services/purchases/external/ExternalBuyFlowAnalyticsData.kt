package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName

/**
 * Analytics data of an external buy flow.
 */
data class ExternalBuyFlowAnalyticsData(
    @SerializedName("productId") val productId: String,
    @SerializedName("purchaseLocation") val purchaseLocation: String,
    @SerializedName("localCurrency") val localCurrency: String,
    @SerializedName("price") val price: String,
    @SerializedName("transactionId") val transactionId: String,
    @SerializedName("store") val store: String,
    @SerializedName("transactionDate") var transactionDate: String? = null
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
