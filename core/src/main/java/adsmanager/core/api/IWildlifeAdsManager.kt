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
     * Omitted timestamps arrive as 0L and an omitted config as null, so implementations must
     * accept both.
     */
    fun initialize(
        appId: String,
        appKey: String,
        userId: String,
        activity: Activity,
        delegate: IAdsDelegate,
        autoStartServices: Boolean = true,
        lastFullscreenAdViewedAt: Long = 0L,
        lastAppOpenAdViewedAt: Long = 0L,
        config: WildAdsConfig? = null,
        useQAServer: Boolean = false,
        onComplete: () -> Unit
    )

    fun initializeMediation(onComplete: () -> Unit = {})

    fun updatePlayerId(playerId: String)

    fun setUserConsent(consented: Boolean)

    fun setCreativeIds(ids: List<String>)

    fun setConfigParams(params: Map<String, String>)

    fun removeConfigParams(keys: Set<String>)

    fun setCustomEventParams(params: Map<String, String>)

    fun removeCustomEventParams(keys: Set<String>)

    fun clearCustomEventParams()

    /**
     * onShown defaults to null, so both overloads must work without a callback.
     */
    fun showBanner(positions: BannerPositions, onShown: ((String) -> Unit)? = null)

    fun showBanner(position: BannerAutoPosition, onShown: ((String) -> Unit)? = null)

    fun hideBanner()

    fun destroyBanner()

    /**
     * An omitted timeoutMs arrives as 0 and onClosed may be null, so implementations must handle
     * both.
     */
    fun showInterstitialAd(
        adUnitId: String,
        requestId: UUID,
        onShown: (String) -> Unit,
        onFailed: (String, String) -> Unit,
        customParams: Map<String, String> = emptyMap(),
        timeoutMs: Long = 0,
        onClosed: ((String, String) -> Unit)? = null
    )

    fun checkInterstitialAdFill(adUnitId: String): Boolean

    fun isInterstitialAdUnitLoaded(adUnitId: String): Boolean

    /**
     * onRewarded receives a nullable String, so handlers must cope with null.
     */
    fun showRewardedAd(
        adUnitId: String,
        requestId: UUID,
        onShown: (String) -> Unit,
        onRewarded: (String?) -> Unit,
        onFailed: (String, String) -> Unit,
        customParams: Map<String, String> = emptyMap(),
        timeoutMs: Long = 0,
        onClosed: ((String, String) -> Unit)? = null
    )

    fun checkRewardedAdFill(adUnitId: String): Boolean

    fun getMaxViews(adUnitId: String, adType: AdType): Int

    fun getRemainingViews(adUnitId: String, adType: AdType): Int

    fun isMaxImpressionsPerDayEnabled(adUnitId: String, adType: AdType): Boolean

    fun reportRewardedButtonAnalytics(adUnitId: String)

    fun evaluateShowRewardedButtonOpportunity(adUnitId: String): Boolean

    fun isRewardedAdUnitLoaded(adUnitId: String): Boolean

    fun startCachingVideoAds()

    fun getSecondsToResetImpressionCount(adUnitId: String): Int

    fun createAdOpportunity(adType: AdType, adUnitId: String, params: Map<String, String>? = null): String

    fun logOpportunityFailed(adUnitId: String, adType: AdType, opportunityId: String, reason: String)

    fun logCustomImpression(impression: CustomAdImpression)

    fun trackAppEvent(name: String, params: Map<String, String> = emptyMap())

    fun showDebugView()

    fun setExcludedEventParams(eventNames: Set<String>)

    fun clearExcludedEventParams()

    fun isShowingFullScreenAd(): Boolean

    fun getInterstitialAdUnitIds(): List<String>

    fun getRewardedAdUnitIds(): List<String>

    fun getPrioritizedRewardedAds(): List<WildAdInfo>

    fun getPrioritizedInterstitialAds(): List<WildAdInfo>

    fun getDisplayedBannerSize(): BannerAdSize

    /**
     * Declared var, so every implementation must provide a setter as well as a getter.
     */
    var metadata: IWildAdsMetadata
}
