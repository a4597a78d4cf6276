/*
 * Serializable group of one scope's metrics, nested in each resource's metrics list.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpScopeMetrics(
    val metrics: List<OtlpMetric>,
)
