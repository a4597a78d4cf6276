/*
 * Records how long each closed analytics session lasted, in seconds, as one observation on a
 * telemetry histogram. It does nothing when no telemetry was supplied, and it logs a
 * TelemetryError instead of throwing it.
 */
package com.beltatia.platform.services.analytics

import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.api.telemetry.TelemetryError

internal class TelemetrySessionDurationRecorder(
    private val telemetry: Telemetry?
) : AnalyticsSessionTelemetry {
    override fun sessionClosed(durationInSeconds: Double) {
        if (telemetry == null) {
            return
        }

        try {
            // The histogram is requested again on every call, with an empty description and unit,
            // and the duration is then observed on it.
            telemetry.metrics.createHistogram(
                name = SESSION_DURATION,
                description = "",
                unit = ""
            ).observe(durationInSeconds)
        } catch (exception: TelemetryError) {
            AnalyticsLog.e("Could not record $SESSION_DURATION.", exception)
        }
    }

    companion object {
        const val SESSION_DURATION = "wildlife.platform.sdk.analytics.session_duration"
    }
}
