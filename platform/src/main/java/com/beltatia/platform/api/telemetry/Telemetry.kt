package com.beltatia.platform.api.telemetry

import com.beltatia.platform.api.PlatformBindingApi

/**
 * The interface for interacting with the Telemetry system.
 */
interface Telemetry {
    val metrics: TelemetryMetrics

    /**
     * Adjusts sampling at runtime, after the rate given in TelemetryOptions.
     */
    @PlatformBindingApi
    fun updateSamplingRate(samplingRate: Double)
}
