package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * hasMigrated has no default and must always be given; the others default to null.
 */
data class LegacySourcesPayload(
    @JsonKey("hasMigrated")
    val hasMigrated: Boolean,
    @JsonKey("analyticsIdentity")
    val analyticsIdentity: LegacyAnalyticsIdentity? = null,
    @JsonKey("legacyDeviceId")
    val legacyDeviceId: String? = null,
)
