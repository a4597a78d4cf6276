/*
 * Gson-mapped install identifiers and timestamps, in saved and legacy forms, plus a build number.
 */
package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use, and fields missing from the JSON keep their defaults.
 */
data class LegacyAnalyticsIdentity(
    @SerializedName("savedFirstInstallId")
    val savedFirstInstallId: String = "",
    @SerializedName("savedFirstInstallTimestamp")
    val savedFirstInstallTimestamp: Long = 0L,
    @SerializedName("legacyFirstInstallId")
    val legacyFirstInstallId: String = "",
    @SerializedName("legacyFirstInstallTimestamp")
    val legacyFirstInstallTimestamp: Long = 0L,
    @SerializedName("legacyInstallId")
    val legacyInstallId: String = "",
    @SerializedName("legacyInstallTimestamp")
    val legacyInstallTimestamp: Long = 0L,
    @SerializedName("buildNumber")
    val buildNumber: String = "",
)
