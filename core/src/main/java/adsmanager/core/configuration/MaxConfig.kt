/*
 * Holds the SDK key, the interstitial, rewarded and banner ad unit lists, and the logging,
 * test-device, network-filter and reload flags as one serializable value.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Only sdkKey has no default, so decoding fails without it; the sdkKey and the three ad unit lists
 * are var and can be reassigned after decoding, while the flags stay fixed.
 */
@Serializable
data class MaxConfig(
    var sdkKey: String,
    var interstitialAdUnits: List<AdUnitConfig> = emptyList(),
    var rewardedAdUnits: List<AdUnitConfig> = emptyList(),
    var bannerAdUnits: List<AdUnitConfig> = emptyList(),
    val verboseLogging: Boolean = false,
    val testDeviceAdvertisingIds: List<String> = emptyList(),
    val filteredAdNetworks: List<String> = emptyList(),
    val packageNameOverride: String? = null,
    val bannerViewabilityTrackingEnabled: Boolean = true,
    val muted: Boolean = false,
    val failAdDisplayIfDontKeepActivities: Boolean = false,
    val selectiveInitialization: Boolean = false,
    val observeExpiredAdReload: Boolean = true,
    val handleExpiredAdReload: Boolean = false,
)
