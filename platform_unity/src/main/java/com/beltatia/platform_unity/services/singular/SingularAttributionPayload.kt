package com.beltatia.platform_unity.services.singular

import com.google.gson.annotations.SerializedName as JsonName

/**
 * JSON payload for Singular attribution data.
 */
data class SingularAttributionPayload(
    @JsonName("campaign") val campaign: String,
    @JsonName("campaignId") val campaignId: String,
    @JsonName("campaignName") val campaignName: String,
    @JsonName("source") val source: String,
    @JsonName("creative") val creative: String,
    @JsonName("rawData") val rawData: String,
)
