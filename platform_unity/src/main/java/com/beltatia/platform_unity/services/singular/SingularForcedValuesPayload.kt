package com.beltatia.platform_unity.services.singular

import com.google.gson.annotations.SerializedName

/**
 * Raw JSON payload for forced campaign values.
 */
data class SingularForcedValuesPayload(
    @SerializedName("campaign") val campaign: String? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("creative") val creative: String? = null,
)
