/*
 * Bundles an app key, per-format ad unit lists and test and logging flags.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Only appKey must be present when decoding; missing fields take their defaults.
 */
@Serializable
data class X3MConfig(
    var appKey: String,
    var interstitialAdUnits: List<AdUnitConfig> = emptyList(),
    var rewardedAdUnits: List<AdUnitConfig> = emptyList(),
    var bannerAdUnits: List<AdUnitConfig> = emptyList(),
    val testMode: Boolean = false,
    val verboseLogging: Boolean = false,
)
