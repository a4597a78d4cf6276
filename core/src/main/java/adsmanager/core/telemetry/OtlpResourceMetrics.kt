/*
 * Serializable pairing of one resource with the metrics grouped by scope under it.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpResourceMetrics(
    val resource: OtlpResource,
    val scopeMetrics: List<OtlpScopeMetrics>,
)
