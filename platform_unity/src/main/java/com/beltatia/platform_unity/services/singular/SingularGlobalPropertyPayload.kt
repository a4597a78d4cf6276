package com.beltatia.platform_unity.services.singular

import com.google.gson.annotations.SerializedName

/**
 * Single global property that should be forwarded to the Singular SDK.
 */
data class SingularGlobalPropertyPayload(
    @SerializedName("key") val key: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("overrideExisting") val overrideExisting: Boolean? = null
)
