package adsmanager.core.mediation

import adsmanager.core.analytics.AdOpportunityParams
import adsmanager.core.api.AdError
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAdSize
import adsmanager.core.api.BannerPositions
import adsmanager.core.internal.LoadTimelineRecorder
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
    fun getMediationId(): MediationId

    // Initializes the mediation with the given configuration and delegate
    @Throws(AdError.FailedToInitializeMediation::class)
    suspend fun initialize(adsConfig: WildAdsConfig, adsDelegate: IAdsDelegate?)

    // Called when the user consent has changed
    fun onConsentChanged()

    // Metadata handling
    fun setMetadata(metadata: IWildAdsMetadata)

    // Tracking
    fun trackAppEvent(eventName: String, params: Map<String, String>)

    // Ad readiness
    fun isInterstitialAdReady(): Boolean
    fun isInterstitialAdReady(placementId: String): Boolean
    fun isRewardedAdCached(): Boolean
    fun isRewardedAdReady(placementId: String): Boolean

    /**
     * Covers both interstitial and rewarded ads, since showFullScreenAd serves both kinds.
     */
    fun isShowingFullScreenAd(): Boolean

    // Should show the full screen ad based on the parameter received
    fun showFullScreenAd(
        adOpportunityParams: AdOpportunityParams, // Ad Opportunity Params
        onAdRewarded: ((data: AdOpportunityData) -> Unit)?, // Called when the rewarded ad is watched fully
        onAfterClosed: ((data: AdOpportunityData) -> Unit)?, // Called when the full screen ad is shown and closed
        onCompletedAd: (adError: AdError?, adOpportunityParams: AdOpportunityParams) -> Unit // Called after ad is checked to be shown or error
    )

    // Starts caching full screen ads; remembered when called before initialize
    fun startCachingVideoAds()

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
    fun getInterstitialAdUnitIds(): List<String>
    fun getRewardedAdUnitIds(): List<String>

    fun getPrioritizedInterstitialAds(): List<WildAdInfo>
    fun getPrioritizedRewardedAds(): List<WildAdInfo>

    /**
     * Returns null when no info is available for that unit and ad type.
     */
    fun getSpecificAdInfo(placementId: String, adType: AdType): WildAdInfo?

    // Load state introspection for the debug tools
    fun getLoadStateSnapshots(): List<AdUnitLoadStateSnapshot>
    fun getLoadBehavior(): String
    fun getLoadTimeline(): List<LoadTimelineRecorder.Entry>
    fun simulateExpiredReload(placementId: String, adType: AdType, isExpired: Boolean): Boolean

    // Banner handling
    fun showBanner(bannerPreferredPositions: BannerPositions)
    fun hideBanner()
    /**
     * Unlike hideBanner, this releases the banner instead of only taking it off screen.
     */
    fun destroyBanner()
    fun reevaluateBanner()
    fun getDisplayedBannerSize(): BannerAdSize?
}
