/*
 * Records the same three analytics histograms as the legacy reporter, but through an injected
 * Telemetry instance that may be null. Each send fills its metric's tag map, then sendMetric
 * creates the histogram for that name on the spot and observes the value, so there is no setup
 * step to call first. A null telemetry turns every send into a no-op. A TelemetryError raised
 * while creating or observing is logged and swallowed, so callers never see it.
 */
package com.beltatia.platform.services.analytics.topaz

import android.content.Context

import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.api.telemetry.TelemetryError
import com.beltatia.platform.api.telemetry.TelemetryHistogram
import com.beltatia.platform.services.analytics.AnalyticsLog

import java.util.concurrent.ConcurrentHashMap

/**
 * Reports telemetry from the SDK to the Wildlife Telemetry endpoint.
 */
class PlatformAnalyticsTelemetry(
    private val mContext: Context,
    private val telemetry: Telemetry?,
) : AnalyticsTelemetry {

    private var latencyTags: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private var payloadSizeTags: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private var dbSizeTags: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    // Creates the histogram for the given metric name with its description and unit.
    private fun histogram(tel: Telemetry, name: String): TelemetryHistogram =
        when (name) {
            "wildlife.platform.sdk.analytics.request_latency" ->
                tel.metrics.createHistogram(
                    name,
                    "Latency of request that is sent to the Analytics service",
                    "ms",
                )
            "wildlife.platform.sdk.analytics.payload_size" ->
                tel.metrics.createHistogram(
                    name,
                    "Size of Analytics request payload",
                    "bytes",
                )
            else ->
                tel.metrics.createHistogram(
                    name,
                    "Size of local Analytics database before flush",
                    "bytes",
                )
        }

    private fun sendMetric(name: String, value: Double, tags: ConcurrentHashMap<String, String>) {
        // Returns before touching any histogram when no telemetry was supplied, so the tag maps
        // are still updated but nothing is recorded.
        val tel = telemetry ?: return
        try {
            // The histogram is requested from tel.metrics on every call. Any name other than
            // request_latency or payload_size falls to the else branch, which describes it as the
            // local database size in bytes.
            histogram(tel, name).observe(value, tags)
        } catch (e: TelemetryError) {
            // Telemetry failures are only logged.
            AnalyticsLog.e("Could not record $name.", e)
        }
    }

    override fun sendDBSizeMetric(sizeInBytes: Long) {
        // The Long size becomes a Double, so sizes above 2^53 bytes lose precision.
        sendMetric("wildlife.platform.sdk.analytics.local_db_size", sizeInBytes.toDouble(), dbSizeTags)
    }

    override fun sendLatencyMetric(analyticsRequestInfo: AnalyticsRequestInfo) {
        latencyTags["success"] = if (analyticsRequestInfo.success) "true" else "false"
        latencyTags["status_code"] = analyticsRequestInfo.responseCode.toString()
        // network_type is read from DataPointHelper on each latency report, so it reflects the
        // connection at send time.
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
