/*
 * Carries one analytics request's outcome for the latency and payload-size metrics.
 */
package com.beltatia.platform.services.analytics.topaz

data class AnalyticsRequestInfo(
    val payloadSize: Int,
    val success: Boolean,
    val latency: Double,
    val responseCode: Int,
)
