/*
 * Connects static calls from Unity to a single WildlifeAdsManager kept in this object, turning
 * arrays, integer codes and encoded strings into manager calls and flattening results back into
 * numbers and delimited strings. initialize creates the manager, replays settings that earlier
 * calls buffered in the pending fields, and then starts the manager, whose completion sets
 * isInitialized and runs the caller's Runnable. Several setters buffer their values until the
 * manager exists. Most query and banner calls instead return empty defaults until isInitialized is
 * true. The show methods wrap Unity callback objects in lambdas that serialize each
 * AdOpportunityData with the mapping and serializing helpers at the end.
 */
package com.beltatia.platform_unity.wildlife_ads

import adsmanager.core.WildlifeAdsManager
import adsmanager.core.api.AdError
import adsmanager.core.api.AdNetwork
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAdSize
import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.BannerPositions
import adsmanager.core.api.CustomAdImpression
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.MediationId
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.utils.WildLogger.INSTANCE as WildLogger

import com.unity3d.player.UnityPlayer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** Static entry points called from Unity; calls made before initialize are buffered. */
object WildlifeAdsUnityBridge {

    /**
     * Null until initialize gets past its activity check; nothing here sets it back to null, so
     * once it is non-null every buffering setter forwards to the manager instead of storing
     * values.
     */
    private var wildlifeAdsManager: WildlifeAdsManager? = null
    /**
     * Set true only inside the manager's onComplete, so there is a window after wildlifeAdsManager
     * is assigned where setters go straight to the manager but guarded queries still return their
     * empty defaults.
     */
    private var isInitialized = false
    /**
     * Kept so a show call made before the manager exists can also report through the global
     * display-failed callback; it is assigned only in initialize.
     */
    private var adDisplayFailedCallback: IAdsDelegateCallbacks.AdDisplayFailedCallback? = null
    /**
     * Latest metadata recorded while no metadata object was available; a later setMetadata call
     * replaces it, and initialize applies and then clears it.
     */
    private var pendingMetadata: PendingMetadata? = null
    /**
     * Last consent value given before initialize; replayed once and then reset to null.
     */
    private var pendingConsent: Boolean? = null
    /**
     * Custom event params merged across pre-initialize calls, later values winning per key; null
     * means nothing is buffered.
     */
    private var pendingCustomEventParams: Map<String, String>? = null
    /**
     * Unlike the merged maps, each pre-initialize call replaces this set entirely.
     */
    private var pendingExcludedEventParams: Set<String>? = null
    private var pendingConfigParams: Map<String, String>? = null
    /**
     * Insertion-ordered set, so creative ids repeated before initialize collapse and are replayed
     * once, in first-seen order.
     */
    private val pendingCreativeIds = mutableSetOf<String>()
    /**
     * A flag rather than a count: several pre-initialize requests lead to a single
     * startCachingVideoAds call.
     */
    private var pendingStartCachingVideoAds = false

    /**
     * Holds setMetadata's raw arguments; strings stay in their encoded wire form and are decoded
     * only in applyMetadata.
     */
    data class PendingMetadata(
        val payingUser: Boolean,
        val iapTotalSpendUsdCents: Int,
        val playerFunnelStep: String?,
        val playerCreationDate: String?,
        val segmentName: String?,
        val customValues: String?,
        val playerSegment: String?,
    )

    // region Initialization

    @Suppress("LongParameterList")
    @JvmStatic
    fun initialize(
        projectName: String,
        environment: String,
        environmentKey: String,
        adCachedCallback: IAdsDelegateCallbacks.AdCachedCallback?,
        adClickedCallback: IAdsDelegateCallbacks.AdClickedCallback?,
        adClosedCallback: IAdsDelegateCallbacks.AdClosedCallback?,
        adDisplayedCallback: IAdsDelegateCallbacks.AdDisplayedCallback?,
        adDisplayFailedCallback: IAdsDelegateCallbacks.AdDisplayFailedCallback?,
        adRewardedCallback: IAdsDelegateCallbacks.AdRewardedCallback?,
        impressionCallback: IAdsDelegateCallbacks.AdImpressionCallback?,
        bannerAdLoadedCallback: IAdsDelegateCallbacks.BannerAdLoadedCallback?,
        bannerAdFailedToLoadCallback: IAdsDelegateCallbacks.BannerAdFailedToLoadCallback?,
        bannerAdShownCallback: IAdsDelegateCallbacks.BannerAdShownCallback?,
        bannerAdResizedCallback: IAdsDelegateCallbacks.BannerAdResizedCallback?,
        evaluateDisplayAttemptCallback: IAdsDelegateCallbacks.EvaluateDisplayAttemptCallback?,
        debug: Boolean,
        defaultConfigFetchTimeout: Long,
        configReadyTimeout: Long,
        runnable: Runnable,
    ) {
        WildLogger.log("[Bridge] initialize project=$projectName environment=$environment", LogLevel.DEBUG)
        // A second call returns here even while the first is still waiting for onComplete, and it
        // runs its Runnable at once, so that Runnable can fire before isInitialized is true.
        if (wildlifeAdsManager != null) {
            WildLogger.log("[Bridge] initialize ignored; already initialized or initializing", LogLevel.WARNING)
            runnable.run()
            return
        }
        // Without an activity nothing is assigned, so the bridge stays in buffering mode and a
        // later initialize call can try again.
        val activity = UnityPlayer.currentActivity
        if (activity == null) {
            WildLogger.log("[Bridge] Unity activity is null", LogLevel.ERROR)
            runnable.run()
            return
        }
        // Stored before the manager is created so notifyDisplayFailedBeforeInit can reach it; the
        // same callback is also passed to UnityAdsDelegate, which the manager gets as its
        // callback.
        this.adDisplayFailedCallback = adDisplayFailedCallback
        val adsDelegate = UnityAdsDelegate(
            adCachedCallback,
            adClickedCallback,
            adClosedCallback,
            adDisplayedCallback,
            adDisplayFailedCallback,
            adRewardedCallback,
            impressionCallback,
            bannerAdLoadedCallback,
            bannerAdFailedToLoadCallback,
            bannerAdShownCallback,
            bannerAdResizedCallback,
            evaluateDisplayAttemptCallback,
        )
        // Assigned before the replay below so those steps have a manager, and before
        // manager.initialize so setters called during its startup go directly to it.
        wildlifeAdsManager = WildlifeAdsManager(activity)

        // Buffered values reach the new manager before its initialize call starts, and each
        // pending field is cleared after use so nothing is applied twice. Metadata is applied only
        // if getMetadata returns an object, but pendingMetadata is cleared either way.
        pendingMetadata?.let { pending ->
            wildlifeAdsManager?.getMetadata()?.let { metadata -> applyMetadata(pending, metadata) }
        }
        pendingMetadata = null
        pendingConsent?.let { pending -> wildlifeAdsManager?.setUserConsent(pending) }
        pendingConsent = null
        pendingCustomEventParams?.let { pending -> wildlifeAdsManager?.setCustomEventParams(pending) }
        pendingCustomEventParams = null
        pendingExcludedEventParams?.let { pending -> wildlifeAdsManager?.setExcludedEventParams(pending) }
        pendingExcludedEventParams = null
        pendingConfigParams?.let { pending -> wildlifeAdsManager?.setConfigParams(pending) }
        pendingConfigParams = null
        // Example: setCreativeIds with a and b, then with b and c, both before initialize, replays
        // as the list a, b, c.
        if (pendingCreativeIds.isNotEmpty()) {
            wildlifeAdsManager?.setCreativeIds(pendingCreativeIds.toList())
            pendingCreativeIds.clear()
        }
        if (pendingStartCachingVideoAds) {
            wildlifeAdsManager?.startCachingVideoAds()
            pendingStartCachingVideoAds = false
        }

        // Arguments go out under the manager's own parameter names: environmentKey as playerId,
        // debug as isForcedTestMode, and the two timeouts as the initial and maximum retry delays.
        // On this path the Runnable runs only from onComplete.
        wildlifeAdsManager?.initialize(
            gameId = projectName,
            sdkEnvironment = environment,
            playerId = environmentKey,
            activity = activity,
            callback = adsDelegate,
            isForcedTestMode = debug,
            initialRetryDelayMs = defaultConfigFetchTimeout,
            maxRetryDelayMs = configReadyTimeout,
            onComplete = {
                WildLogger.log("[Bridge] initialization complete", LogLevel.INFO)
                isInitialized = true
                runnable.run()
            },
        )
    }

    @JvmStatic
    fun initializeMediation(runnable: Runnable) {
        WildLogger.log("[Bridge] initializeMediation", LogLevel.DEBUG)
        // Read into a local so the null check and the call use the same reference.
        val manager = wildlifeAdsManager
        if (manager == null) {
            WildLogger.log("[Bridge] initializeMediation before initialize; ignoring", LogLevel.WARNING)
            runnable.run()
            return
        }
        // The Runnable runs when the manager reports completion; before initialize it runs at once
        // and no mediation is started.
        manager.initializeMediation { runnable.run() }
    }

    @JvmStatic
    fun setMetadata(
        payingUser: Boolean,
        iapTotalSpendUsdCents: Int,
        playerFunnelStep: String?,
        playerCreationDataIso8601: String?,
        segmentName: String?,
        customValues: String?,
        playerSegment: String?,
    ) {
        WildLogger.log("[Bridge] setMetadata paying_user=$payingUser", LogLevel.DEBUG)
        // The snapshot is built first so the same object is either buffered or applied right away.
        val pending = PendingMetadata(
            payingUser = payingUser,
            iapTotalSpendUsdCents = iapTotalSpendUsdCents,
            playerFunnelStep = playerFunnelStep,
            playerCreationDate = playerCreationDataIso8601,
            segmentName = segmentName,
            customValues = customValues,
            playerSegment = playerSegment,
        )
        // A missing manager and a manager that returns no metadata object are treated alike: the
        // snapshot goes into pendingMetadata, replacing any earlier one.
        val metadata = wildlifeAdsManager?.getMetadata()
        if (metadata == null) {
            pendingMetadata = pending
            return
        }
        applyMetadata(pending, metadata)
    }

    @JvmStatic
    fun setUserConsent(hasUserConsent: Boolean) {
        WildLogger.log("[Bridge] setUserConsent has_consent=$hasUserConsent", LogLevel.DEBUG)
        // Before initialize only the last value survives; for example, true followed by false
        // buffers false.
        val warehouse = wildlifeAdsManager
        if (warehouse == null) {
            pendingConsent = hasUserConsent
            return
        }
        warehouse.setUserConsent(hasUserConsent)
    }

    // endregion

    // region Ad opportunities

    @JvmStatic
    fun createAdOpportunity(
        adType: Int,
        placementName: String?,
        eventParamKeys: Array<String>,
        eventParamValues: Array<String>,
        eventParamCount: Int,
    ): String {
        WildLogger.log("[Show] createAdOpportunity placement=$placementName", LogLevel.DEBUG)
        // Before initialize no opportunity is created and Unity gets an empty id, which the show
        // methods then turn into a null opportunity id.
        val manager = wildlifeAdsManager ?: return ""
        return manager.createAdOpportunity(
            adType = mapAdType(adType),
            adPlacement = placementName,
            customParams = zipParams(eventParamKeys, eventParamValues, eventParamCount),
        )
    }

    /**
     * Not gated by isInitialized: during startup this already asks the manager, and before the
     * manager exists it answers false.
     */
    @JvmStatic
    fun checkInterstitialAdFill(placementName: String?): Boolean =
        wildlifeAdsManager?.checkInterstitialAdFill(placementName) ?: false

    @JvmStatic
    fun checkRewardedAdFill(placementName: String?): Boolean =
        wildlifeAdsManager?.checkRewardedAdFill(placementName) ?: false

    @JvmStatic
    fun evaluateShowRewardedButtonOpportunity(placementName: String?): Boolean {
        // Gated by isInitialized, so it stays false until the manager's onComplete has run, even
        // though the manager already exists.
        if (!isInitialized) { return false }
        return wildlifeAdsManager?.evaluateShowRewardedButtonOpportunity(placementName) ?: false
    }

    @JvmStatic
    fun reportRewardedButtonAnalytics(placementName: String?) {
        // Does nothing before initialize; nothing is buffered.
        wildlifeAdsManager?.reportRewardedButtonAnalytics(placementName)
    }

    @JvmStatic
    fun isInterstitialAdUnitLoaded(adUnitId: String): Boolean {
        // Returns false until onComplete has run, whatever the manager has loaded by then.
        if (!isInitialized) { return false }
        return wildlifeAdsManager?.isInterstitialAdUnitLoaded(adUnitId) ?: false
    }

    @JvmStatic
    fun isRewardedAdUnitLoaded(adUnitId: String): Boolean {
        if (!isInitialized) { return false }
        return wildlifeAdsManager?.isRewardedAdUnitLoaded(adUnitId) ?: false
    }

    @JvmStatic
    fun getInterstitialAdUnitIds(): String =
        if (isInitialized) {
            // Ids are joined with newlines, so u1 and u2 become u1, a newline and u2; an empty
            // list, a null result and an uninitialized bridge all give "".
            wildlifeAdsManager?.getInterstitialAdUnitIds()?.joinToString("\n") ?: ""
        } else {
            ""
        }

    @JvmStatic
    fun getRewardedAdUnitIds(): String =
        if (isInitialized) {
            wildlifeAdsManager?.getRewardedAdUnitIds()?.joinToString("\n") ?: ""
        } else {
            ""
        }

    @JvmStatic
    fun getPrioritizedInterstitialAds(): String =
        if (!isInitialized) {
            ""
        } else {
            // Each ad becomes one pipe-separated line from serializeWildAdInfoList; "" before
            // initialization.
            wildlifeAdsManager?.getPrioritizedInterstitialAds()?.let(::serializeWildAdInfoList) ?: ""
        }

    @JvmStatic
    fun getPrioritizedRewardedAds(): String =
        if (!isInitialized) {
            ""
        } else {
            wildlifeAdsManager?.getPrioritizedRewardedAds()?.let(::serializeWildAdInfoList) ?: ""
        }

    @Suppress("LongParameterList")
    @JvmStatic
    fun showInterstitialAd(
        placementName: String,
        adOpportunityId: String?,
        adCompletionCallback: IAdCallbacks.AdInfoCallback,
        adDisplayCallback: IAdCallbacks.DisplayedCallback,
        eventParamKeys: Array<String>,
        eventParamValues: Array<String>,
        eventParamCount: Int,
        maxWaitTimeMs: Long,
    ) {
        WildLogger.log("[Bridge] showInterstitialAd placement=$placementName max_wait_ms=$maxWaitTimeMs", LogLevel.DEBUG)
        // Fail fast before initialize so the caller still gets an error callback.
        if (wildlifeAdsManager == null) {
            // The placeholders follow the success shape: mediation 0, revenue 0.0, ad type 0, five
            // empty strings for opportunity id, strategy and the three ad lists, then code -1 and
            // the message.
            adDisplayCallback.onError(
                placementName,
                0,
                0.0,
                0,
                "",
                "",
                "",
                "",
                "",
                -1,
                "SDK not initialized",
            )
            // Also reports to the global display-failed callback with ad type code 1
            // (interstitial); because that field is set only in initialize, this reaches Unity
            // only if it is already assigned.
            notifyDisplayFailedBeforeInit(placementName, mapAdTypeToInt(AdType.INTERSTITIAL))
            return
        }
        // An id that is not a valid UUID, "" included, is passed on as null instead of throwing.
        val opportunityId = adOpportunityId?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        // onAdClosed drives adCompletionCallback, while onAdFailedToShow serves both outcomes: a
        // non-null error means failure and a null error means the ad was shown.
        wildlifeAdsManager?.showInterstitialAd(
            adPlacement = placementName,
            opportunityId = opportunityId,
            onAdClosed = { adOpportunity ->
                WildLogger.log("[Bridge] Interstitial ad closed", LogLevel.DEBUG)
                adCompletionCallback.onCallback(
                    placementName,
                    mapMediationIdToInt(adOpportunity.mediationId),
                    adOpportunity.revenue,
                    mapAdTypeToInt(adOpportunity.placementAdType),
                    adOpportunity.opportunityId,
                    serializeStrategy(adOpportunity),
                    serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                    serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                    serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                )
            },
            onAdFailedToShow = { adOpportunity, error ->
                if (error != null) {
                    WildLogger.log("[Bridge] showInterstitialAd failed reason=${error.message}", LogLevel.ERROR)
                    // mapAdErrorToCode turns the error into a numeric code, and a null message is
                    // sent as "Unknown error".
                    adDisplayCallback.onError(
                        placementName,
                        mapMediationIdToInt(adOpportunity.mediationId),
                        adOpportunity.revenue,
                        mapAdTypeToInt(adOpportunity.placementAdType),
                        adOpportunity.opportunityId,
                        serializeStrategy(adOpportunity),
                        serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                        serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                        serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                        mapAdErrorToCode(error),
                        error.message ?: "Unknown error",
                    )
                } else {
                    // A null error is how the manager signals a successful display here, so
                    // onSuccess is reported from inside the failure lambda.
                    WildLogger.log("[Bridge] Interstitial ad shown successfully", LogLevel.DEBUG)
                    adDisplayCallback.onSuccess(
                        placementName,
                        mapMediationIdToInt(adOpportunity.mediationId),
                        adOpportunity.revenue,
                        mapAdTypeToInt(adOpportunity.placementAdType),
                        adOpportunity.opportunityId,
                        serializeStrategy(adOpportunity),
                        serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                        serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                        serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                    )
                }
            },
            customParams = zipParams(eventParamKeys, eventParamValues, eventParamCount),
            maxWaitMs = maxWaitTimeMs,
        )
    }

    @Suppress("LongParameterList")
    @JvmStatic
    fun showRewardedAd(
        placementName: String,
        adOpportunityId: String?,
        adCompletionCallback: IAdCallbacks.AdInfoCallback,
        adRewardCallback: IAdCallbacks.AdInfoCallback,
        adDisplayCallback: IAdCallbacks.DisplayedCallback,
        eventParamKeys: Array<String>,
        eventParamValues: Array<String>,
        eventParamCount: Int,
        maxWaitTimeMs: Long,
    ) {
        WildLogger.log("[Bridge] showRewardedAd placement=$placementName max_wait_ms=$maxWaitTimeMs", LogLevel.DEBUG)
        // Same fail-fast path as showInterstitialAd, but the global callback gets ad type code 0
        // (rewarded).
        if (wildlifeAdsManager == null) {
            adDisplayCallback.onError(
                placementName,
                0,
                0.0,
                0,
                "",
                "",
                "",
                "",
                "",
                -1,
                "SDK not initialized",
            )
            notifyDisplayFailedBeforeInit(placementName, mapAdTypeToInt(AdType.REWARDED))
            return
        }
        // Invalid or empty ids become null, as in showInterstitialAd.
        val opportunityId = adOpportunityId?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        // onAdComplete drives adRewardCallback, onAdClosed drives adCompletionCallback, and
        // onAdFailedToShow reports failure or success depending on whether the error is null; all
        // three flatten the AdOpportunityData the same way.
        wildlifeAdsManager?.showRewardedAd(
            adPlacement = placementName,
            opportunityId = opportunityId,
            onAdComplete = { adOpportunity ->
                WildLogger.log("[Bridge] reward earned", LogLevel.DEBUG)
                adRewardCallback.onCallback(
                    placementName,
                    mapMediationIdToInt(adOpportunity.mediationId),
                    adOpportunity.revenue,
                    mapAdTypeToInt(adOpportunity.placementAdType),
                    adOpportunity.opportunityId,
                    serializeStrategy(adOpportunity),
                    serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                    serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                    serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                )
            },
            onAdClosed = { adOpportunity ->
                WildLogger.log("[Bridge] Rewarded ad closed", LogLevel.DEBUG)
                adCompletionCallback.onCallback(
                    placementName,
                    mapMediationIdToInt(adOpportunity.mediationId),
                    adOpportunity.revenue,
                    mapAdTypeToInt(adOpportunity.placementAdType),
                    adOpportunity.opportunityId,
                    serializeStrategy(adOpportunity),
                    serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                    serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                    serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                )
            },
            onAdFailedToShow = { adOpportunity, error ->
                if (error != null) {
                    WildLogger.log("[Bridge] showRewardedAd failed reason=${error.message}", LogLevel.ERROR)
                    adDisplayCallback.onError(
                        placementName,
                        mapMediationIdToInt(adOpportunity.mediationId),
                        adOpportunity.revenue,
                        mapAdTypeToInt(adOpportunity.placementAdType),
                        adOpportunity.opportunityId,
                        serializeStrategy(adOpportunity),
                        serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                        serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                        serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                        mapAdErrorToCode(error),
                        error.message ?: "Unknown error",
                    )
                } else {
                    WildLogger.log("[Bridge] Rewarded ad shown successfully", LogLevel.DEBUG)
                    adDisplayCallback.onSuccess(
                        placementName,
                        mapMediationIdToInt(adOpportunity.mediationId),
                        adOpportunity.revenue,
                        mapAdTypeToInt(adOpportunity.placementAdType),
                        adOpportunity.opportunityId,
                        serializeStrategy(adOpportunity),
                        serializeWildAdInfoList(adOpportunity.cachedInterstitialAdInfos),
                        serializeWildAdInfoList(adOpportunity.cachedRewardedAdInfos),
                        serializeWildAdInfoList(adOpportunity.displayedAdInfos),
                    )
                }
            },
            customParams = zipParams(eventParamKeys, eventParamValues, eventParamCount),
            maxWaitMs = maxWaitTimeMs,
        )
    }

    // endregion

    // region Banner

    @JvmStatic
    fun showBanner(position: Int) {
        // Banner calls return silently, without logging, until the manager has finished
        // initializing.
        if (!isInitialized) { return }
        WildLogger.log("[Bridge] showBanner position=$position", LogLevel.DEBUG)
        // Unknown position codes fall back to LEFT_RIGHT; for example, 9 is shown as LEFT_RIGHT.
        wildlifeAdsManager?.showBanner(mapBannerAutoPosition(position))
    }

    @JvmStatic
    fun showBannerWithPositions(portraitPosition: Int, landscapePosition: Int) {
        if (!isInitialized) { return }
        WildLogger.log("[Bridge] showBanner portrait_position=$portraitPosition landscape_position=$landscapePosition", LogLevel.DEBUG)
        // Each orientation is mapped on its own: portrait 2 and landscape 3 give TOP in portrait
        // and BOTTOM in landscape.
        wildlifeAdsManager?.showBanner(
            BannerPositions(
                portrait = mapBannerAutoPosition(portraitPosition),
                landscape = mapBannerAutoPosition(landscapePosition),
            ),
        )
    }

    @JvmStatic
    fun destroyBanner() {
        if (!isInitialized) { return }
        WildLogger.log("[Bridge] destroyBanner", LogLevel.DEBUG)
        wildlifeAdsManager?.destroyBanner()
    }

    @JvmStatic
    fun getDisplayedBannerSize(): DoubleArray {
        // Gives an empty array both before initialization and when the manager reports no size;
        // otherwise it gives the 12 values from toUnityArray.
        if (!isInitialized) { return doubleArrayOf() }
        val size = wildlifeAdsManager?.getDisplayedBannerSize() ?: return doubleArrayOf()
        return size.toUnityArray()
    }

    @JvmStatic
    fun hideBanner() {
        if (!isInitialized) { return }
        WildLogger.log("[Bridge] hideBanner", LogLevel.DEBUG)
        wildlifeAdsManager?.hideBanner()
    }

    // endregion

    // region Events / players

    @JvmStatic
    fun trackAppEvent(eventName: String, eventParamKeys: Array<String>, eventParamValues: Array<String>, eventParamCount: Int) {
        // Events sent before the manager exists are dropped, not buffered.
        wildlifeAdsManager?.trackAppEvent(
            eventName = eventName,
            eventParams = zipParams(eventParamKeys, eventParamValues, eventParamCount),
        )
    }

    // region Event params

    @JvmStatic
    fun setCustomEventParams(eventParamKeys: Array<String>, eventParamValues: Array<String>, count: Int) {
        // Example: with {a=1} buffered, a pre-initialize call with a=2 and b=3 leaves {a=2, b=3};
        // after initialize the map goes straight to the manager.
        val params = zipParams(eventParamKeys, eventParamValues, count)
        val manager = wildlifeAdsManager
        if (manager == null) {
            pendingCustomEventParams = (pendingCustomEventParams ?: emptyMap()) + params
        } else {
            manager.setCustomEventParams(params)
        }
    }

    @JvmStatic
    fun clearCustomEventParams() {
        // Clears both the buffer and the manager's params if the manager exists, so a clear before
        // initialize also drops params buffered earlier.
        pendingCustomEventParams = null
        wildlifeAdsManager?.clearCustomEventParams()
    }

    @JvmStatic
    fun removeCustomEventParams(keys: Array<String>) {
        val keySet = keys.toSet()
        // An empty key array does nothing, whether or not the manager exists.
        if (keySet.isEmpty()) { return }
        val manager = wildlifeAdsManager
        if (manager == null) {
            // If nothing is buffered the buffer stays null; {a=1, b=2} minus key a leaves {b=2}.
            pendingCustomEventParams = pendingCustomEventParams?.let { params -> params - keySet }
        } else {
            manager.removeCustomEventParams(keySet)
        }
    }

    @JvmStatic
    fun setExcludedEventParams(keys: Array<String>) {
        // Replaces the entire set.
        val keySet = keys.toSet()
        // Before initialize, passing x and then y buffers only {y}; an empty array buffers an
        // empty set, which initialize still replays.
        val manager = wildlifeAdsManager
        if (manager == null) {
            pendingExcludedEventParams = keySet
        } else {
            manager.setExcludedEventParams(keySet)
        }
    }

    @JvmStatic
    fun clearExcludedEventParams() {
        // Clears the buffer and, if the manager exists, the manager's excluded params.
        pendingExcludedEventParams = null
        wildlifeAdsManager?.clearExcludedEventParams()
    }

    // endregion

    // endregion

    // region Runtime settings / diagnostics

    /**
     * Empty input is ignored; calls made before `initialize` are buffered and applied there.
     */
    @JvmStatic
    fun setConfigParams(configParamKeys: Array<String>, configParamValues: Array<String>, count: Int) {
        val params = zipParams(configParamKeys, configParamValues, count)
        // A count of 0, or only empty keys, gives an empty map and returns here without touching
        // the buffer or the manager.
        if (params.isEmpty()) { return }
        val manager = wildlifeAdsManager
        if (manager == null) {
            // Merged like the custom event params, with later calls winning per key.
            pendingConfigParams = (pendingConfigParams ?: emptyMap()) + params
        } else {
            manager.setConfigParams(params)
        }
    }

    @JvmStatic
    fun removeConfigParams(keys: Array<String>) {
        val keySet = keys.toSet()
        if (keySet.isEmpty()) { return }
        val manager = wildlifeAdsManager
        if (manager == null) {
            // Removing from an empty buffer leaves it null.
            pendingConfigParams = pendingConfigParams?.let { it - keySet }
        } else {
            manager.removeConfigParams(keySet)
        }
    }

    @JvmStatic
    fun setCreativeIds(creativeIds: Array<String>) {
        WildLogger.log("[Bridge] setCreativeIds count=${creativeIds.size}", LogLevel.DEBUG)
        val manager = wildlifeAdsManager
        if (manager == null) {
            // Added to the ordered set, so duplicates before initialize collapse; after initialize
            // the array is passed on as a list, duplicates included.
            pendingCreativeIds.addAll(creativeIds)
        } else {
            manager.setCreativeIds(creativeIds.toList())
        }
    }

    @JvmStatic
    fun showDebugView() {
        // Does nothing until the manager has finished initializing.
        if (!isInitialized) { return }
        WildLogger.log("[Bridge] showDebugView", LogLevel.DEBUG)
        wildlifeAdsManager?.showDebugView()
    }

    // endregion

    // region Accessors

    @JvmStatic
    fun updatePlayerId(playerId: String?) {
        // Dropped, not buffered, when called before the manager has finished initializing.
        if (!isInitialized) { return }
        WildLogger.log("[Bridge] updatePlayerId", LogLevel.DEBUG)
        wildlifeAdsManager?.updatePlayerId(playerId)
    }

    @JvmStatic
    fun getMaxViews(placementName: String?, adType: Int): Int {
        // Returns 0 before initialization; the ad type is decoded with mapAdType, so unknown codes
        // count as interstitial.
        if (!isInitialized) { return 0 }
        return wildlifeAdsManager?.getMaxViews(placementName, mapAdType(adType)) ?: 0
    }

    @JvmStatic
    fun getRemainingViews(placementName: String?, adType: Int): Int {
        if (!isInitialized) { return 0 }
        return wildlifeAdsManager?.getRemainingViews(placementName, mapAdType(adType)) ?: 0
    }

    @JvmStatic
    fun getSecondsToResetImpressionCount(placementName: String?): Int {
        if (!isInitialized) { return 0 }
        // Returns 0 before initialization or when no manager exists.
        return wildlifeAdsManager?.getSecondsToResetImpressionCount(placementName) ?: 0
    }

    @JvmStatic
    fun isMaxImpressionsPerDayEnabled(placementName: String?, adType: Int): Boolean {
        if (!isInitialized) { return false }
        // Returns false before initialization; the ad type is decoded as in getMaxViews.
        return wildlifeAdsManager?.isMaxImpressionsPerDayEnabled(placementName, mapAdType(adType)) ?: false
    }

    /**
     * Reads the logger's current level as its enum name and works without initialize.
     */
    @JvmStatic
    fun getLogLevel(): String = WildLogger.logLevel.name

    // endregion

    // region Caching and custom logging

    @JvmStatic
    fun startCachingVideoAds() {
        WildLogger.log("[Bridge] startCachingVideoAds", LogLevel.DEBUG)
        val manager = wildlifeAdsManager
        if (manager == null) {
            // Sets only the flag; initialize makes the call once the manager exists.
            pendingStartCachingVideoAds = true
        } else {
            manager.startCachingVideoAds()
        }
    }

    @JvmStatic
    fun logOpportunityFailed(placementName: String?, adTypeInt: Int, revenue: String?, impressionStrategyName: String?) {
        // Dropped when called before initialize; the ad type code is decoded with mapAdType.
        wildlifeAdsManager?.logOpportunityFailed(
            adPlacement = placementName,
            adType = mapAdType(adTypeInt),
            opportunityId = revenue,
            customErrorMessage = impressionStrategyName,
        )
    }

    @Suppress("LongParameterList")
    @JvmStatic
    fun logCustomImpression(
        placement: String,
        impressionId: String,
        revenue: String,
        currency: String,
        revenuePrecisionIsExact: Boolean,
        userRevenueShare: Double,
        userRevenueShareIsSet: Boolean,
        customData: String,
        eventParamKeys: Array<String>,
        eventParamValues: Array<String>,
        eventParamCount: Int,
    ) {
        // Unlike the settings setters, impressions are not buffered: before initialize they are
        // logged as a warning and discarded.
        val manager = wildlifeAdsManager
        if (manager == null) {
            WildLogger.log("[Bridge] logCustomImpression before initialize; dropped", LogLevel.WARNING)
            return
        }
        // The impression carries the fields CustomAdImpression has; the impression id, the revenue
        // precision and the user revenue share have no place in it.
        val impression = CustomAdImpression(
            placement = placement,
            source = customData,
            revenue = revenue.toDoubleOrNull(),
            currency = currency,
            params = zipParams(eventParamKeys, eventParamValues, eventParamCount),
        )
        manager.logCustomImpression(impression)
    }

    // endregion

    // region Ad-opportunity callback delivery

    private fun notifyDisplayFailedBeforeInit(
        placementName: String,
        adType: Int,
    ) {
        // The order differs from DisplayedCallback.onError: code -1 and the message come first,
        // then mediation 0, revenue 0.0, the placement, the ad type and five empty strings.
        adDisplayFailedCallback?.onAdDisplayFailed(
            -1,
            "SDK not initialized",
            0,
            0.0,
            placementName,
            adType,
            "",
            "",
            "",
            "",
            "",
        )
    }

    // endregion

    // region Mapping + metadata helpers

    private fun applyMetadata(pending: PendingMetadata, metadata: IWildAdsMetadata) {
        // The fixed fields are written on every apply; empty funnel step and segment name strings
        // are sent as null, and an empty or unparsable creation date also becomes null.
        metadata.setPayingUser(pending.payingUser)
        metadata.setIapTotalSpendUSDCents(pending.iapTotalSpendUsdCents)
        metadata.setPlayerFunnelStep(pending.playerFunnelStep?.ifEmpty { null })
        metadata.setPlayerCreationDate(
            pending.playerCreationDate?.takeIf { it.isNotEmpty() }?.let { parseIso8601Metadata(it) },
        )
        metadata.setSegmentName(pending.segmentName?.ifEmpty { null })
        // parsePlayerSegment gives an empty map for null or empty input, so the player segment is
        // always written, at worst as empty.
        metadata.setPlayerSegment(parsePlayerSegment(pending.playerSegment))
        // removeAll runs after the fixed setters and before applyCustomValues on every apply, even
        // when no custom values follow.
        metadata.removeAll()
        pending.customValues?.takeIf { it.isNotEmpty() }?.let { applyCustomValues(it, metadata) }
    }

    // One `type|key|value` entry per line; type is s, i, d, b or t.
    private fun applyCustomValues(encoded: String, metadata: IWildAdsMetadata) {
        // Entries are split on real newlines, so a newline inside a key or value must arrive as
        // the two-character escape backslash n.
        encoded.split("\n").forEach { line ->
            if (line.isEmpty()) { return@forEach }
            // Example: the line i|level|12 splits into i, level and 12 and calls setInt(12,
            // "level"); s|a\|b|x still gives three parts, with key a|b after unescaping.
            val parts = splitOnUnescapedPipes(line)
            // Lines with fewer or more than two unescaped pipes are skipped without notice.
            if (parts.size != 3) { return@forEach }
            // Only the first character is read, so a type field of "int" acts as 'i'; an empty
            // type field skips the line.
            val type = parts[0].firstOrNull() ?: return@forEach
            val key = unescapeWireValue(parts[1])
            val raw = unescapeWireValue(parts[2])
            // Values that fail to parse are skipped rather than written, for example i|n|abc. For
            // 'b', any value other than exactly "true" is written as false, and unknown type
            // letters are ignored. Every setter takes the value before the key.
            when (type) {
                's' -> metadata.set(raw, key)
                'i' -> raw.toIntOrNull()?.let { metadata.setInt(it, key) }
                'd' -> raw.toDoubleOrNull()?.let { metadata.setDouble(it, key) }
                'b' -> metadata.setBool(raw == "true", key)
                't' -> parseIso8601Metadata(raw)?.let { metadata.setDate(it, key) }
            }
        }
    }

    // UTC ISO 8601 formatter; Locale.US keeps the digits ASCII regardless of the device locale.
    private val iso8601MetadataFormatter by lazy {
        // A value that has no literal Z right after the seconds, for example one with fractional
        // seconds, fails to parse.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    /**
     * Parse errors become null, which callers read as "no date": the creation date is set to null
     * and a 't' custom value is skipped.
     */
    private fun parseIso8601Metadata(value: String): Date? =
        runCatching { iso8601MetadataFormatter.parse(value) }.getOrNull()

    // Decodes one `key|value` pair per line.
    private fun parsePlayerSegment(encoded: String?): Map<String, String> {
        if (encoded.isNullOrEmpty()) { return emptyMap() }
        val result = mutableMapOf<String, String>()
        encoded.split("\n").forEach { line ->
            if (line.isEmpty()) { return@forEach }
            // Example: tier|gold stores tier mapped to gold; a|b|c has three parts and is skipped,
            // and a repeated key keeps its last value.
            val parts = splitOnUnescapedPipes(line)
            if (parts.size != 2) { return@forEach }
            result[unescapeWireValue(parts[0])] = unescapeWireValue(parts[1])
        }
        return result
    }

    // Splits on '|' unless it is escaped with '\'; escape sequences are kept for unescapeWireValue.
    private fun splitOnUnescapedPipes(value: String): List<String> {
        val parts = mutableListOf<String>()
        val current = StringBuilder()
        var escaping = false
        // Example: k\|x|v gives k\|x and v, with the escape kept for unescapeWireValue.
        for (char in value) {
            when {
                // Any escaped character, a pipe included, is copied with its backslash; that is
                // what keeps an escaped pipe from splitting.
                escaping -> { current.append('\\').append(char); escaping = false }
                char == '\\' -> escaping = true
                char == '|' -> { parts.add(current.toString()); current.setLength(0) }
                else -> current.append(char)
            }
        }
        // The last segment is always added, so "" gives one empty part and a| gives a and an empty
        // part; a backslash at the very end is dropped because escaping is still set when the loop
        // ends.
        parts.add(current.toString())
        return parts
    }

    // Decodes `\\`, `\|` and `\n`; any other escape is kept as written.
    private fun unescapeWireValue(value: String): String {
        // Example: a\|b\\c\nd decodes to a|b\c, a newline and d, while \t stays as a backslash
        // followed by t.
        var escaping = false
        val result = StringBuilder(value.length)
        for (char in value) {
            when {
                escaping -> {
                    when (char) {
                        '\\' -> result.append('\\')
                        '|' -> result.append('|')
                        'n' -> result.append('\n')
                        else -> result.append('\\').append(char)
                    }
                    // A lone trailing backslash is dropped, since no character follows to consume
                    // it.
                    escaping = false
                }
                char == '\\' -> escaping = true
                else -> result.append(char)
            }
        }
        return result.toString()
    }

    /**
     * Sends the strategy enum's name.
     */
    private fun serializeStrategy(adOpportunity: AdOpportunityData): String =
        adOpportunity.impressionStrategy.name

    // One line per ad, fields separated by '|'; creativeId is made wire-safe.
    private fun serializeWildAdInfoList(adInfos: List<WildAdInfo>): String =
        adInfos.joinToString("\n") { adInfo ->
            listOf(
                mapMediationIdToInt(adInfo.mediationId),
                adInfo.bidFloor,
                adInfo.adNetworkName,
                mapAdNetworkToInt(adInfo.adNetwork),
                adInfo.revenue,
                adInfo.precision,
                adInfo.adUnitId,
                mapAdTypeToInt(adInfo.adType),
                mapServedAdTypeToInt(adInfo.servedAdType),
                adInfo.creativeId.wireSafe(),
            ).joinToString("|")
        }

    /**
     * A null served type is sent as -1, outside the 0 to 2 range of ad type codes.
     */
    private fun mapServedAdTypeToInt(servedAdType: AdType?): Int =
        servedAdType?.let(::mapAdTypeToInt) ?: -1

    // Integer codes below are the values handed to Unity.
    private fun mapAdType(adType: Int): AdType =
        when (adType) {
            // Codes outside 0 to 2 fall back to interstitial; for example, 5 is treated as
            // INTERSTITIAL.
            0 -> AdType.REWARDED
            1 -> AdType.INTERSTITIAL
            2 -> AdType.BANNER
            else -> AdType.INTERSTITIAL
        }

    /**
     * Uses the same codes mapAdType reads, so 0, 1 and 2 map back to the same AdType values.
     */
    private fun mapAdTypeToInt(adType: AdType): Int =
        when (adType) {
            AdType.REWARDED -> 0
            AdType.INTERSTITIAL -> 1
            AdType.BANNER -> 2
        }

    private fun mapBannerAutoPosition(position: Int): BannerAutoPosition =
        when (position) {
            // Any code outside 0 to 5 falls back to LEFT_RIGHT, the same as code 0.
            0 -> BannerAutoPosition.LEFT_RIGHT
            1 -> BannerAutoPosition.TOP_BOTTOM
            2 -> BannerAutoPosition.TOP
            3 -> BannerAutoPosition.BOTTOM
            4 -> BannerAutoPosition.LEFT
            5 -> BannerAutoPosition.RIGHT
            else -> BannerAutoPosition.LEFT_RIGHT
        }

    private fun mapMediationIdToInt(mediationId: MediationId): Int =
        when (mediationId) {
            // These fixed codes 0 to 4 are what Unity receives in every mediation id field.
            MediationId.LEVEL_PLAY -> 0
            MediationId.MAX -> 1
            MediationId.X3M -> 2
            MediationId.TEST_MEDIATION -> 3
            MediationId.HEADLESS -> 4
        }

    private fun mapAdNetworkToInt(adNetwork: AdNetwork): Int =
        when (adNetwork) {
            // Codes 0 to 33 in this order, with UNKNOWN as 33; as a when expression with no else,
            // it has to cover every AdNetwork value.
            AdNetwork.AD_COLONY -> 0
            AdNetwork.AL_MEDIATION -> 1
            AdNetwork.APP_LOVIN -> 2
            AdNetwork.APPLOVIN_EXCHANGE -> 3
            AdNetwork.APS -> 4
            AdNetwork.BID_MACHINE -> 5
            AdNetwork.BIGO_ADS -> 6
            AdNetwork.CHART_BOOST -> 7
            AdNetwork.DIRECT_DEALS -> 8
            AdNetwork.DT_EXCHANGE -> 9
            AdNetwork.FACEBOOK -> 10
            AdNetwork.FYBER -> 11
            AdNetwork.ADMOB -> 12
            AdNetwork.HYPR_MX -> 13
            AdNetwork.IN_MOBI -> 14
            AdNetwork.IN_MOBI_NATIVE -> 15
            AdNetwork.IRON_SOURCE -> 16
            AdNetwork.LIFTOFF -> 17
            AdNetwork.MINTEGRAL -> 18
            AdNetwork.MOBILE_FUX -> 19
            AdNetwork.MOLOCO -> 20
            AdNetwork.OGURY -> 21
            AdNetwork.PANGLE -> 22
            AdNetwork.BRIRARIX -> 23
            AdNetwork.SMAAO -> 24
            AdNetwork.SUPER_AWESOME -> 25
            AdNetwork.TAP_JOY -> 26
            AdNetwork.TENCENT -> 27
            AdNetwork.UN -> 28
            AdNetwork.UNITY_ADS -> 29
            AdNetwork.VERVE -> 30
            AdNetwork.VUNGLE -> 31
            AdNetwork.YANDEX -> 32
            AdNetwork.UNKNOWN -> 33
        }

    /**
     * Checked in order with is, and any error without a branch gives 99; the codes are not
     * consecutive: 0, 1, 3, 5 to 16, 18 and 20.
     */
    private fun mapAdErrorToCode(error: AdError): Int =
        when (error) {
            is AdError.DisabledPlacement -> 0
            is AdError.AdNotReady -> 1
            is AdError.MediationNotInitialized -> 10
            is AdError.AdPresentationFailed -> 3
            is AdError.DailyLimitReached -> 5
            is AdError.BreaksIntervalRule -> 6
            is AdError.BreaksPayingUserRule -> 7
            is AdError.BreaksFirstSessionRule -> 8
            is AdError.MemoryLimitReached -> 9
            is AdError.ConfigNotReady -> 11
            is AdError.LoadCanceled -> 12
            is AdError.FailedToLoad -> 13
            is AdError.FailedToInitializeMediation -> 14
            is AdError.NotEnoughTimeInBackground -> 15
            is AdError.IncompatibleConfig -> 16
            is AdError.MediationNoFill -> 18
            is AdError.AlreadyShowingAd -> 20
            else -> 99
        }

    /**
     * Example: a|b, a newline and c becomes "a_b c", so the creative id cannot add a field or a
     * line.
     */
    private fun String.wireSafe(): String = replace('|', '_').replace('\n', ' ')

    // The sizes in the order of the delegate's banner callbacks: creative, displayed, offset.
    private fun BannerAdSize.toUnityArray(): DoubleArray = doubleArrayOf(
        creative.width, creative.height, creative.widthPx.toDouble(), creative.heightPx.toDouble(),
        displayed.width, displayed.height, displayed.widthPx.toDouble(), displayed.heightPx.toDouble(),
        offset.x, offset.y, offset.xPx.toDouble(), offset.yPx.toDouble(),
    )

    // Zips key/value arrays into a map of at most `count` entries, skipping empty keys.
    private fun zipParams(keys: Array<String>?, values: Array<String>?, count: Int): Map<String, String> {
        // Null arrays or a count of zero or less give an empty map.
        if (keys == null || values == null || count <= 0) { return emptyMap() }
        // Example: keys a, "", c with values 1, 2 and count 5 give size min(5, 2) = 2; a mapped to
        // 1 is kept, the empty key at index 1 is skipped, and the result is {a=1}.
        val size = count.coerceAtMost(minOf(keys.size, values.size))
        val result = LinkedHashMap<String, String>(size)
        for (i in 0 until size) {
            val key = keys[i]
            // A repeated key keeps the value from its later index, while LinkedHashMap keeps the
            // key's first-insertion position.
            if (key.isNotEmpty()) { result[key] = values[i] }
        }
        return result
    }

    // endregion
}
