/*
 * Holds optional per-ad-unit bid ceiling settings, serializable with kotlinx, and merges them over
 * a default BidCeilingConfig.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class BidCeilingAdUnitOverride(
    val enabled: Boolean? = null,
    val algorithm: BidCeilingAlgorithm? = null,
    val baseEcpm: BidCeilingBaseEcpm? = null,
    val multiplier: Double? = null,
    val fixedValue: Double? = null
) {
    /**
     * Each null field falls back to the default's value, while a set value, even enabled = false
     * or multiplier 0.0, overrides it.
     */
    fun toConfig(default: BidCeilingConfig): BidCeilingConfig {
        return BidCeilingConfig(
            enabled = enabled ?: default.enabled,
            algorithm = algorithm ?: default.algorithm,
            baseEcpm = baseEcpm ?: default.baseEcpm,
            multiplier = multiplier ?: default.multiplier,
            fixedValue = fixedValue ?: default.fixedValue
        )
    }
}
