/*
 * Holds serializable settings for one mediation SDK: an app key, ad unit lists per format that
 * default to empty, and test and debug flags.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class LevelPlayConfig(
    var appKey: String,
    var rewardedAdUnitsConfigs: List<AdUnitConfig> = emptyList(),
    var interstitialAdUnitsConfigs: List<AdUnitConfig> = emptyList(),
    var bannerAdUnitsConfigs: List<AdUnitConfig> = emptyList(),
    val testMode: Boolean = false,
    val enabledDebugAdNetworks: Boolean = false,
)
