/*
 * Serializable request body that wraps a list of resource metric batches.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpMetricsRequest(
    val resourceMetrics: List<OtlpResourceMetrics>
)
