/*
 * Declares the contract an ads manager exposes to a game: setup, player and consent data, banner,
 * interstitial and rewarded display, per-placement impression limits, ad opportunity logging and
 * analytics parameters. initialize comes first, and when asyncInitialize is false,
 * initializeMediation follows it. Show calls report back through callbacks rather than return
 * values. Every default value here is fixed for all implementations, as the interface comment
 * explains.
 */
package adsmanager.core.api

import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.mediation.WildAdInfo
import android.app.Activity
import java.util.UUID

/**
 * Kotlin forbids overriding functions from redeclaring default values, so the defaults declared
 * here apply to every implementation's callers.
 */
interface IWildlifeAdsManager {
    /**
     * Checks the player id, fetches the configuration (remote, cached or default) and starts the
     * mediation at once when asyncInitialize is true; when false, the mediation waits for
     * initializeMediation. onComplete runs at the end.
     */
    fun initialize(
        gameId: String,
        sdkEnvironment: String,
        playerId: String,
        activity: Activity,
        callback: IAdsDelegate?,
        asyncInitialize: Boolean = true,
        initialRetryDelayMs: Long = 0L,
        maxRetryDelayMs: Long = 0L,
        configInput: WildAdsConfig? = null,
        isForcedTestMode: Boolean = false,
        onComplete: () -> Unit = {},
    )
    /**
     * The default onComplete is a no-op, so a caller that must know when mediation has started has
     * to pass its own callback.
     */
    fun initializeMediation(onComplete: () -> Unit = {})
    fun updatePlayerId(playerId: String?)
    fun setUserConsent(hasConsent: Boolean)
    fun setCreativeIds(creativeIds: List<String>)
    fun setConfigParams(configParams: Map<String, String>)
    fun removeConfigParams(keysToRemove: Set<String>)
    fun setCustomEventParams(customEventParams: Map<String, String>)
    fun removeCustomEventParams(keysToRemove: Set<String>)
    fun clearCustomEventParams()
    /**
     * Both banner overloads take an error callback named none that defaults to null, so failures
     * are not reported back unless a callback is passed.
     */
    fun showBanner(positions: BannerPositions, none: ((AdError) -> Unit)? = null)
    fun showBanner(position: BannerAutoPosition, none: ((AdError) -> Unit)? = null)
    fun hideBanner()
    fun destroyBanner()
    /**
     * Callers may omit opportunityId, customParams and maxWaitMs. The failure and impression
     * callbacks receive a nullable AdError alongside the opportunity data.
     */
    fun showInterstitialAd(
        adPlacement: String,
        opportunityId: UUID? = null,
        onAdClosed: ((AdOpportunityData) -> Unit)? = null,
        onAdFailedToShow: ((AdOpportunityData, AdError?) -> Unit)? = null,
        customParams: Map<String, String> = emptyMap(),
        maxWaitMs: Long = 0L,
        onAdImpression: ((AdOpportunityData, AdError?) -> Unit)? = null,
    )
    fun checkInterstitialAdFill(interstitialPlacement: String?): Boolean
    fun isInterstitialAdUnitLoaded(adPlacement: String): Boolean
    /**
     * Unlike the interstitial variant, this adds onAdComplete as a callback separate from
     * onAdClosed.
     */
    fun showRewardedAd(
        adPlacement: String,
        opportunityId: UUID? = null,
        onAdComplete: ((AdOpportunityData) -> Unit)? = null,
        onAdClosed: ((AdOpportunityData) -> Unit)? = null,
        onAdFailedToShow: ((AdOpportunityData, AdError?) -> Unit)? = null,
        customParams: Map<String, String> = emptyMap(),
        maxWaitMs: Long = 0L,
        onAdImpression: ((AdOpportunityData, AdError?) -> Unit)? = null,
    )
    fun checkRewardedAdFill(rewardedPlacement: String?): Boolean
    /**
     * Limits are looked up by both placement and ad type, and the placement may be null.
     */
    fun getMaxViews(adPlacement: String?, adType: AdType): Int
    fun getRemainingViews(adPlacement: String?, adType: AdType): Int
    fun isMaxImpressionsPerDayEnabled(adPlacement: String?, adType: AdType): Boolean
    fun reportRewardedButtonAnalytics(adPlacement: String?)
    fun evaluateShowRewardedButtonOpportunity(adPlacement: String?): Boolean
    fun isRewardedAdUnitLoaded(adPlacement: String): Boolean
    fun startCachingVideoAds()
    fun getSecondsToResetImpressionCount(adPlacement: String?): Int
    /**
     * Returns the opportunity id as a String, while the show methods accept a UUID, so callers
     * must convert between the two.
     */
    fun createAdOpportunity(adType: AdType, adPlacement: String?, customParams: Map<String, String>? = null): String
    fun logOpportunityFailed(opportunityId: String?, adType: AdType, adPlacement: String?, customErrorMessage: String?)
    fun logCustomImpression(impression: CustomAdImpression)
    fun trackAppEvent(eventName: String, eventParams: Map<String, String> = emptyMap())
    fun showDebugView()
    /**
     * Paired with clearExcludedEventParams, which takes no set.
     */
    fun setExcludedEventParams(excludedQuest: Set<String>)
    fun clearExcludedEventParams()
    fun isShowingFullScreenAd(): Boolean
    fun getInterstitialAdUnitIds(): List<String>
    fun getRewardedAdUnitIds(): List<String>
    fun getPrioritizedRewardedAds(): List<WildAdInfo>
    fun getPrioritizedInterstitialAds(): List<WildAdInfo>
    /**
     * Nullable return, unlike the list getters above it.
     */
    fun getDisplayedBannerSize(): BannerAdSize?
    fun setMetadata(metadata: IWildAdsMetadata)
    fun getMetadata(): IWildAdsMetadata
}
