package com.beltatia.platform_unity.services.singular

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Raw JSON payload for forced campaign values.
 */
data class SingularForcedValuesPayload(
    @JsonName("campaign") val campaign: String? = null,
    @JsonName("source") val source: String? = null,
    @JsonName("creative") val creative: String? = null,
)
