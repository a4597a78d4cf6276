package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName

/** The `singular` block of a [PlatformMigrationReport]. */
internal data class SingularAttributionReport(
    @SerializedName("adopted") val adopted: Boolean = false,
    @SerializedName("storedAttribution") val storedAttribution: String = "",
    @SerializedName("failed") val failed: Boolean = false
)
