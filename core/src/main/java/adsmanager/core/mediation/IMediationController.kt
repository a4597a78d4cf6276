package adsmanager.core.mediation

import adsmanager.core.analytics.AdOpportunityParams
import adsmanager.core.api.AdError
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.IAdsDelegate
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.configuration.IConfigObserver
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig

/**
 * Also an IConfigObserver, so each controller receives configuration updates as well as driving
 * ads.
 */
internal interface IMediationController : IConfigObserver {

    // MediationId type
    val mediationId: MediationId

    // Initializes the mediation with the given configuration and delegate
    @Throws(AdError.FailedToInitializeMediation::class)
    suspend fun initialize(adsConfig: WildAdsConfig, adsDelegate: IAdsDelegate)

    // Called when the user consent has changed
    fun onConsentChanged()

    // Metadata handling
    fun setMetadata(metadata: IWildAdsMetadata)

    // Tracking
    fun trackAppEvent(eventName: String, params: Map<String, String>)

    // Ad readiness
    val isInterstitialAdReady: Boolean
    val isRewardedAdReady: Boolean

    /**
     * Covers both interstitial and rewarded ads, since showFullScreenAd serves both kinds.
     */
    val isShowingFullScreenAd: Boolean

    // Should show the full screen ad based on the parameter received
    fun showFullScreenAd(
        adOpportunity: AdOpportunityParams, // Ad Opportunity Params
        onAdRewarded: (AdOpportunityData) -> Unit, // Called when the rewarded ad is watched fully
        onAdClosed: (AdOpportunityData) -> Unit, // Called when the full screen ad is shown and closed
        onAdDisplayed: (AdError?, AdOpportunityParams) -> Unit // Called after ad is checked to be shown or error
    )

    // Load an ad unit
    @Throws(AdError.IncompatibleConfig::class, AdError.MediationNotInitialized::class)
    fun loadInterstitialAdUnit(adUnitId: String)

    /**
     * Same contract as the interstitial loader: throws on an incompatible config or when called
     * before initialize.
     */
    @Throws(AdError.IncompatibleConfig::class, AdError.MediationNotInitialized::class)
    fun loadRewardedAdUnit(adUnitId: String)

    // Check if an ad unit is loaded
    fun isInterstitialAdUnitLoaded(adUnitId: String): Boolean
    /**
     * Checks one unit only; isRewardedAdReady above answers for rewarded ads as a whole.
     */
    fun isRewardedAdUnitLoaded(adUnitId: String): Boolean

    // Ad unit ids
    val interstitialAdUnitIds: List<String>
    val rewardedAdUnitIds: List<String>

    val prioritizedInterstitialAds: List<WildAdInfo>
    val prioritizedRewardedAds: List<WildAdInfo>

    /**
     * Returns null when no info is available for that unit and ad type.
     */
    fun getSpecificAdInfo(adUnitId: String, adType: AdType): WildAdInfo?

    // Banner handling
    fun showBanner(position: BannerAutoPosition)
    fun hideBanner()
    /**
     * Unlike hideBanner, this releases the banner instead of only taking it off screen.
     */
    fun destroyBanner()
}
