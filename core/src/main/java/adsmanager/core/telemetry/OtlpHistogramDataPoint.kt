package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

/** One OTLP histogram point; counts are decimal strings, as OTLP JSON encodes 64-bit integers. */
@Serializable
data class OtlpHistogramDataPoint(
    val attributes: List<OtlpAttribute>,
    val startTimeUnixNano: String,
    val timeUnixNano: String,
    val count: String,
    val sum: Double,
    val bucketCounts: List<String>,
    val explicitBounds: List<Double>,
)
