package adsmanager.core.telemetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single tag on a series: a key/value pair. */
@Serializable
data class TelemetryTag(
    @SerialName("k") val key: String,
    @SerialName("v") val value: String,
)
