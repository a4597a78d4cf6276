/*
 * Serializable number data point whose attributes, start and end timestamps and integer value are
 * all held as strings.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
data class OtlpNumberDataPoint(
    val attributes: List<OtlpAttribute>,
    val startTimeUnixNano: String,
    val timeUnixNano: String,
    val asInt: String,
)
