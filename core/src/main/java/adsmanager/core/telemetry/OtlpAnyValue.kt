/*
 * Serializable OTLP attribute value that carries only a string payload.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
data class OtlpAnyValue(
    val stringValue: String,
)
