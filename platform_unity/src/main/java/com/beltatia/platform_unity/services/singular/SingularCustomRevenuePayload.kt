package com.beltatia.platform_unity.services.singular

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Raw JSON payload for custom revenue.
 */
data class SingularCustomRevenuePayload(
    @SerializedName("eventName") val eventName: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("attributes") val attributes: JsonElement? = null,
)
