/*
 * Serializable OTLP attribute: a key paired with its string-only value.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
data class OtlpAttribute(
    val key: String,
    val value: OtlpAnyValue,
)
