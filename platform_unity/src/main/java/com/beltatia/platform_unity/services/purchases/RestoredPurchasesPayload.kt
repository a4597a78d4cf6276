/*
 * Wraps the purchase payloads returned by a restore under one key.
 */
package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName

data class RestoredPurchasesPayload(
    @field:SerializedName("purchases") val purchases: List<PurchasePayload>,
)
