/*
 * Contract each mediation adapter fulfils: an id and version, a suspend initialize, then factories
 * for interstitial, rewarded and banner ads, singly or as lists.
 */
package adsmanager.core.mediation

import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig

interface IWildMediationAdapter {
    val id: MediationId
    val version: String
    suspend fun initialize()
    fun createInterstitialAd(adUnitId: String): IWildFullScreenAd
    fun createRewardedAd(adUnitId: String): IWildFullScreenAd
    /**
     * Nullable, so callers must cope with no banner ad.
     */
    fun createBannerAd(): IWildBannerAd?

    fun createInterstitialAds(): List<IWildFullScreenAd>
    fun createRewardedAds(): List<IWildFullScreenAd>

    /** What the mediation's loads can do; the defaults suit a plain SDK. */
    val loadCapabilities: MediationLoadCapabilities
        get() = MediationLoadCapabilities()

    // Optional methods for customization.
    fun onConsentChanged() {}
    /**
     * Empty defaults let adapters override only the hooks they need.
     */
    fun trackAppEvent(eventName: String, params: Map<String, String>) {}
    fun onConfigurationChanged(newConfig: WildAdsConfig) {}
}
