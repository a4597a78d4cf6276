package com.beltatia.platform_unity.services.singular

import com.google.gson.annotations.SerializedName as pv1

/**
 * Single global property that should be forwarded to the Singular SDK.
 */
data class SingularGlobalPropertyPayload(
    @pv1("key") val key: String? = null,
    @pv1("value") val value: String? = null,
    @pv1("overrideExisting") val overrideExisting: Boolean? = null
)
