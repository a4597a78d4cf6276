/*
 * Extends the public Telemetry API with what the platform needs to drive the flush loop: its
 * status, lifecycle calls, and events for sampling changes and finished flushes.
 */
package com.beltatia.platform.services.telemetry

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.telemetry.Telemetry

interface TelemetryInternal : Telemetry {
    val samplingUpdated: Event<Boolean>

    val flushed: Event<List<TelemetryMetricData>>

    enum class FlushLoopStatus {
        RUNNING,
        WAITING_FOR_ACTIVATION,
        SUSPENDED
    }

    val flushStatus: FlushLoopStatus

    val isEnabled: Boolean

    fun resume()

    fun flush()

    fun applicationEnteredBackground()

    fun pause()

    fun dispose()
}
