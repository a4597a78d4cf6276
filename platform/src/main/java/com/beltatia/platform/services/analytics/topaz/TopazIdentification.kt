package com.beltatia.platform.services.analytics.topaz

/** The install identity that each upload carries. */
data class TopazIdentification(
    val firstInstallDate: String,
    val firstInstallId: String,
    val currentInstallId: String,
)
