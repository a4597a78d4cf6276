package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName as JsonField

/** The `singular` block of a [PlatformMigrationReport]. */
internal data class SingularAttributionReport(
    @JsonField("adopted") val adopted: Boolean = false,
    @JsonField("storedAttribution") val storedAttribution: String = "",
    @JsonField("failed") val failed: Boolean = false
)
