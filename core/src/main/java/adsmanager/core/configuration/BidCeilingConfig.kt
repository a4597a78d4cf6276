/*
 * Holds serializable bid ceiling settings: an on switch, the algorithm and base choices,
 * multiplier and fixed values, and overrides keyed by string.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a partial or empty object,
 * which yields a disabled config with a 2.0 multiplier.
 */
@Serializable
data class BidCeilingConfig(
    val enabled: Boolean = false,
    val algorithm: BidCeilingAlgorithm = BidCeilingAlgorithm.MULTIPLIER,
    val baseEcpm: BidCeilingBaseEcpm = BidCeilingBaseEcpm.FIRST_CACHED,
    val multiplier: Double = 2.0,
    val fixedValue: Double = 0.0,
    val adUnits: Map<String, BidCeilingAdUnitOverride> = emptyMap()
)
