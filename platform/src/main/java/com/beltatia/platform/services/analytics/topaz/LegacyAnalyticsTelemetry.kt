/*
 * Records three analytics histograms through the legacy Telemetry singleton: request latency in
 * ms, payload size in bytes and local database size in bytes. The init block registers
 * setupTelemetry as a Telemetry setup callback, and that callback creates the histograms by name.
 * Each send method later observes a value against the same name. Each metric has its own tag map
 * that lives as long as the object, so tags set for one report stay in the map for the next.
 */
package com.beltatia.platform.services.analytics.topaz

import android.content.Context

import com.beltatia.platform.core.telemetry.legacy.Telemetry

import java.util.concurrent.ConcurrentHashMap

/**
 * Reports telemetry from the SDK to the legacy Telemetry endpoint.
 */
class LegacyAnalyticsTelemetry(
    private val mContext: Context,
) : AnalyticsTelemetry {

    /**
     * Keys are overwritten on each send, not cleared, so the map holds the latest success and
     * status_code values, plus network_type for latency.
     */
    private var latencyTags: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private var payloadSizeTags: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * Nothing writes to dbSizeTags, so the database-size metric is observed with an empty tag map.
     */
    private var dbSizeTags: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    override fun setupTelemetry() {
        Telemetry.INSTANCE.createHistogram(
            "wildlife.platform.sdk.analytics.request_latency",
            "Latency of request that is sent to the Analytics service",
            "ms", emptyMap(), null,
        )
        Telemetry.INSTANCE.createHistogram(
            "wildlife.platform.sdk.analytics.payload_size",
            "Size of Analytics request payload",
            "bytes", emptyMap(), null,
        )
        Telemetry.INSTANCE.createHistogram(
            "wildlife.platform.sdk.analytics.local_db_size",
            "Size of local Analytics database before flush",
            "bytes", emptyMap(), null,
        )
    }

    init {
        // Register the setup callback with Telemetry so we can create the histograms
        Telemetry.registerSetupCallback(::setupTelemetry)
    }

    private fun sendMetric(name: String, value: Double, tags: ConcurrentHashMap<String, String>) {
        Telemetry.INSTANCE.observeHistogram(name, value, tags)
    }

    override fun sendDBSizeMetric(sizeInBytes: Long) {
        sendMetric("wildlife.platform.sdk.analytics.local_db_size", sizeInBytes.toDouble(), dbSizeTags)
    }

    override fun sendLatencyMetric(analyticsRequestInfo: AnalyticsRequestInfo) {
        // Example: a failed request with response code 503 is tagged success=false and
        // status_code=503, plus the current network type.
        latencyTags["success"] = if (analyticsRequestInfo.success) "true" else "false"
        latencyTags["status_code"] = analyticsRequestInfo.responseCode.toString()
        latencyTags["network_type"] = DataPointHelper.getNetworkType(mContext)
        sendMetric("wildlife.platform.sdk.analytics.request_latency", analyticsRequestInfo.latency, latencyTags)
    }

    override fun sendPayloadSizeMetric(analyticsRequestInfo: AnalyticsRequestInfo) {
        payloadSizeTags["success"] = if (analyticsRequestInfo.success) "true" else "false"
        payloadSizeTags["status_code"] = analyticsRequestInfo.responseCode.toString()
        sendMetric(
            "wildlife.platform.sdk.analytics.payload_size",
            analyticsRequestInfo.payloadSize.toDouble(),
            payloadSizeTags,
        )
    }
}
