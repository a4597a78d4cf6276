package com.beltatia.platform_unity.services.singular

import com.google.gson.annotations.SerializedName

/**
 * JSON payload for Singular attribution data.
 */
data class SingularAttributionPayload(
    @SerializedName("campaign") val campaign: String,
    @SerializedName("campaignId") val campaignId: String,
    @SerializedName("campaignName") val campaignName: String,
    @SerializedName("source") val source: String,
    @SerializedName("creative") val creative: String,
    @SerializedName("rawData") val rawData: String,
)
