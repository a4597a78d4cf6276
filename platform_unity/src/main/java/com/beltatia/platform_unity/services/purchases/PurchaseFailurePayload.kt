/*
 * Pairs the sku of a failed purchase with a BridgeError under "sku" and "error".
 */
package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform_unity.utilities.bridging.BridgeError
import com.google.gson.annotations.SerializedName

data class PurchaseFailurePayload(
    @SerializedName("sku") val sku: String,
    @SerializedName("error") val error: BridgeError
)
