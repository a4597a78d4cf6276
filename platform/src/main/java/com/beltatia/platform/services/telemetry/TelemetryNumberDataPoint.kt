/*
 * Number data point holding attributes, a start timestamp and a sample timestamp.
 */
package com.beltatia.platform.services.telemetry

internal data class TelemetryNumberDataPoint(
    var asDouble: Int,
    val attributes: List<TelemetryAttribute>,
    val startTimeUnixNano: Long,
    var timeUnixNano: Long
)
