package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * **Memory gating.**
 *
 * @property enabled Master switch.
 * @property minimumMemoryToInitSdk Minimum memory required before initialising the SDK.
 * @property minimumMemoryToShowInterstitial Minimum memory required to show an interstitial.
 * @property minimumMemoryToShowRewarded Minimum memory required to show a rewarded ad.
 * @property minimumMemoryToShowBanner Minimum memory required to show a banner.
 */
@Serializable
data class MemoryConfig @JvmOverloads constructor(
    val enabled: Boolean,
    val minimumMemoryToInitSdk: Int = 0,
    val minimumMemoryToShowInterstitial: Int = 0,
    val minimumMemoryToShowRewarded: Int = 0,
    val minimumMemoryToShowBanner: Int = 0
)
