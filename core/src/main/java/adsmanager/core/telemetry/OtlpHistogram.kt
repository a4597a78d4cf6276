/*
 * Serializable OTLP histogram of data points, with aggregation temporality defaulting to 1.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
data class OtlpHistogram(
    val dataPoints: List<OtlpHistogramDataPoint>,
    val aggregationTemporality: Int = 1,
)
