package com.beltatia.platform_unity.services.singular

import com.google.gson.JsonElement as Attributes
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Raw JSON payload for custom revenue.
 */
data class SingularCustomRevenuePayload(
    @JsonName("eventName") val eventName: String? = null,
    @JsonName("currency") val currency: String? = null,
    @JsonName("amount") val amount: Double? = null,
    @JsonName("attributes") val attributes: Attributes? = null,
)
