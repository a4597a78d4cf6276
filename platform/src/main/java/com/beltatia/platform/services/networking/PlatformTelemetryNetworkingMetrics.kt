/*
 * Records request durations into a telemetry histogram that is created lazily. Before bind is
 * called, every observation is dropped. Each bind swaps in new telemetry and clears the cached
 * histogram, so the next use creates one there. All state is guarded by one lock.
 */
package com.beltatia.platform.services.networking

import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.api.telemetry.TelemetryHistogram

internal class PlatformTelemetryNetworkingMetrics : NetworkingMetrics {
    private val lock = Any()

    private var telemetry: Telemetry? = null

    private var histogram: TelemetryHistogram? = null

    fun bind(telemetry: Telemetry) {
        synchronized(lock) {
            this.telemetry = telemetry
            this.histogram = null
        }
    }

    override fun createRequestDurationHistogram() {
        instrument()
    }

    override fun observeRequestDuration(milliseconds: Double, attributes: Map<String, String>) {
        instrument()?.observe(milliseconds, attributes)
    }

    /**
     * Creates the histogram under the lock, so concurrent first uses after a bind create exactly
     * one. Returns null while unbound.
     */
    private fun instrument(): TelemetryHistogram? = synchronized(lock) {
        val currentTelemetry = telemetry ?: return null
        histogram ?: currentTelemetry.metrics.createHistogram(
            name = METRIC_NAME,
            description = "the duration of the networking requests in milliseconds",
            unit = "ms",
        ).also { created ->
            histogram = created
        }
    }

    private companion object {
        const val METRIC_NAME = "wildlife.platform.sdk.networking.request_duration"
    }
}
