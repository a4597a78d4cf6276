package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

/** One OTLP log record; 64-bit times are decimal strings, as OTLP JSON expects. */
@Serializable
data class OtlpLogRecord(
    val timeUnixNano: String,
    val observedTimeUnixNano: String,
    val body: OtlpAnyValue,
    val attributes: List<OtlpAttribute>,
)
