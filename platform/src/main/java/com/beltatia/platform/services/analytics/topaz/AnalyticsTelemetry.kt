package com.beltatia.platform.services.analytics.topaz

/** Receives the metrics of the analytics uploads. */
interface AnalyticsTelemetry {
    /** Creates the instruments; reporters that create them on each send need nothing here. */
    fun setupTelemetry() {}

    fun sendDBSizeMetric(sizeInBytes: Long)

    fun sendLatencyMetric(analyticsRequestInfo: AnalyticsRequestInfo)

    fun sendPayloadSizeMetric(analyticsRequestInfo: AnalyticsRequestInfo)
}
