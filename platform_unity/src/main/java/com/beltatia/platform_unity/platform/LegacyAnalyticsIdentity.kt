package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Every field has a default, so a no-argument instance holds empty ids and build number and zero
 * timestamps.
 */
data class LegacyAnalyticsIdentity(
    @JsonKey("savedFirstInstallId")
    val savedFirstInstallId: String = "",
    @JsonKey("savedFirstInstallTimestamp")
    val savedFirstInstallTimestamp: Long = 0L,
    @JsonKey("legacyFirstInstallId")
    val legacyFirstInstallId: String = "",
    @JsonKey("legacyFirstInstallTimestamp")
    val legacyFirstInstallTimestamp: Long = 0L,
    @JsonKey("legacyInstallId")
    val legacyInstallId: String = "",
    @JsonKey("legacyInstallTimestamp")
    val legacyInstallTimestamp: Long = 0L,
    @JsonKey("buildNumber")
    val buildNumber: String = "",
)
