package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform_unity.utilities.bridging.BridgeError
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Pairs the failed sku with its BridgeError; neither may be null.
 */
data class PurchaseFailurePayload(
    @JsonName("sku") val sku: String,
    @JsonName("error") val error: BridgeError
)
