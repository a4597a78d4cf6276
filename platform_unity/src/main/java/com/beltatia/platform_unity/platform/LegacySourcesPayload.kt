/*
 * Gson-mapped legacy source data: a migration flag, an optional analytics identity and a device
 * id.
 */
package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName

/**
 * hasMigrated has no default, so this class lacks a no-argument constructor.
 */
data class LegacySourcesPayload(
    @SerializedName("hasMigrated")
    val hasMigrated: Boolean,
    @SerializedName("analyticsIdentity")
    val analyticsIdentity: LegacyAnalyticsIdentity? = null,
    @SerializedName("legacyDeviceId")
    val legacyDeviceId: String? = null,
)
