/*
 * Serializable sum metric: number data points, plus temporality and a monotonic flag defaulted.
 */
package adsmanager.core.telemetry

import kotlinx.serialization.Serializable

@Serializable
internal data class OtlpSum(
    val dataPoints: List<OtlpNumberDataPoint>,
    val aggregationTemporality: Int = 1,
    val isMonotonic: Boolean = true,
)
