package adsmanager.core.internal

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.PlacementState
import adsmanager.core.configuration.IFullScreenPlacementConfig
import adsmanager.core.configuration.NullableInterstitialPlacementConfig
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.utils.DateChecker

import android.content.Context
import android.content.SharedPreferences


import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import java.util.concurrent.atomic.AtomicReference

/**
 * Manages the state and rules for all ad placements and decides whether an ad at a specific placement
 * can be shown, encapsulating logic for frequency capping, daily limits, eligibility for different
 * user types, and background time requirements.
 */
class PlacementManager(
    private val context: Context,
    private val memoryMonitor: IMemoryMonitor,
    private val platformWrapper: IPlatformWrapper,
     private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "WildAds_PlacementManager",
        Context.MODE_PRIVATE
    ),
) : DefaultLifecycleObserver, IPlacementManager {


    private val adsConfigRef = AtomicReference<WildAdsConfig?>(null) // Holds the entire apps ad config
    private var metadata: IWildAdsMetadata? = null // Holds user metadata like payer status
    private val placementStates = mutableMapOf<String, PlacementState>() // Stores the state of each placement (impression counts, etc.)

    /** Timestamp of when the last ad was closed, used for ad interval rules and may be reset by adClosed() */
    internal var lastAdClosedTimestamp: Long = 0
    /** Timestamp of when the app went to background, used for background time rules */
    internal var backgroundTimestamp: Long? = null

    /**
     * Notifies the manager that an ad has been closed. This is the crucial step for enforcing the interval rule.
     */
    override fun adClosed(placementId: String, adType: AdType) {
        // The interval timer only restarts for placements whose config asks for it. Closing other
        // ads leaves the previous timestamp in place.
        if(getAdsConfig()?.getFullscreenSpecificConfig(placementId, adType)?.shouldResetImpressionTimer == true) {
            lastAdClosedTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * Checks if a banner can be shown.
     * @return An `AdError` if it cannot be shown, otherwise `null`.
     */
    override fun canShowBanner(placementId: String): AdError? {
        // Banners are only checked for config readiness and the paying-user rule.
        val adsConfig = getAdsConfig() ?: return AdError.ConfigNotReady()
        if(isPayingUserBlocked(adsConfig.getSpecificBannerConfig(placementId).enabledForPayingUser)) return AdError.BreaksPayingUserRule()
        return null
    }

    /**
     * Performs a series of checks to determine if an ad can be shown.
     * @return An `AdError` if it cannot be shown, otherwise `null`.
     */
    override fun canShowPlacement(placementId: String, type: AdType): AdError? {
        val adsConfig = getAdsConfig() ?: return AdError.ConfigNotReady()

        // Called for its side effects: it makes sure the state exists and the daily counts are
        // refreshed before the rules below read them.
        getOrCreatePlacementState(adsConfig, placementId, type)

        // Checks run in this order and only the first failure is reported. Memory is checked last.
        if(!isPlacementEnabled(adsConfig, placementId, type)) return AdError.DisabledPlacement()

        if (showedAdRecently(adsConfig, placementId, type)) return AdError.BreaksIntervalRule() // Rule: Has it been long enough since the last ad?

        if (payingUserDontSeeAds(adsConfig, placementId, type)) return AdError.BreaksPayingUserRule() // Rule: Is this user a paying user who should not see ads?

        if( firstSessionUserDontSeeAds(adsConfig, placementId, type)) return AdError.BreaksFirstSessionRule() // Rule: Is this the first session, and if so, are ads disabled for it?

        if( hasReachedDailyLimit(adsConfig, placementId, type )) return AdError.DailyLimitReached() // Rule: Has the daily impression cap been met?

        if(notEnoughTimeInBackground(adsConfig, placementId)) return AdError.NotEnoughTimeInBackground()  // Rule: Has the app been in the background long enough?

        if (memoryMonitor.isMemoryLimitShowForAdTypeReached(type)) return AdError.MemoryLimitReached()

        return null // All checks passed
    }

    /**
     * Resets daily impression counters if a new day has started or if forced.
     */
    internal fun checkRefreshDailyLimit(force: Boolean = false){
        // Proceeds only on a new day or when forced.
        if((DateChecker.checkIsNewDay() || force).not()) return

        resetDailyImpressionCounts()
    }

    override fun getAdsConfig() = adsConfigRef.get()

    override fun getAllPlacementStates(): List<PlacementState>? {
        // Returns null until a config is set. Otherwise the rule flags on every state are
        // recomputed before the snapshot list is taken.
        return getAdsConfig()?.also { adsConfig ->
            checkRefreshDailyLimit()
            placementStates.values.forEach{
                updatePlacementStateRules(adsConfig = adsConfig, placementState = it, placementId = it.id, type = it.adType)
            }
        }?.let{ placementStates.values.toList() }
    }

    /** Calculates the time in seconds since the last ad was closed. */
    internal fun getIntervalSinceLastAdClosed(): Int{
        // While lastAdClosedTimestamp is 0, this is the whole epoch in seconds, so the interval
        // rule passes until an ad has been closed with the reset flag. Example: closed 30 s ago
        // with a 60 s minimum gives 30 < 60, so blocked.
        return ((System.currentTimeMillis() - lastAdClosedTimestamp) / 1000).toInt()  // Rule: Interval- Has it been long enough since the last ad?
    }

    override fun getPlacementState(
        placementId: String,
        type: AdType
    ): PlacementState? {
        return getAdsConfig()?.let{
            val placementState = getOrCreatePlacementState(it, placementId, type)
            updatePlacementStateRules(adsConfig = it, placementState = placementState, placementId = placementId, type = type)
            placementState
        }
    }

    /**
     * Checks if the user has met their daily impression cap for a specific placement.
     */
    fun hasReachedDailyLimit(
        adsConfig: WildAdsConfig,
        placementId: String,
        type: AdType
    ): Boolean {
        val placementState = getOrCreatePlacementState(adsConfig, placementId, type)
        // Only enforced when the cap is enabled. Example: a cap of 3 with 3 impressions counts as
        // reached.
        return placementState.maxImpressionsPerDayEnabled && placementState.dailyImpressionCount >= placementState.maxImpressionsPerDay
    }

    /**
     * Increments the impression count for a specific placement.
     */
    override fun incrementImpressionCount(placementId: String) {
        // Unknown placements are ignored, so nothing is counted or saved for them.
        placementStates[placementId]?.apply {
            dailyImpressionCount++
            saveImpressionCount(placementId)
        }
    }

    /**
     * Handles changes to the ad configuration, parsing it and refreshing daily limits if a new day has started.
     */
    override fun onConfigurationChanged(adsConfig: WildAdsConfig) {
        setAdsConfig(adsConfig)
        // Merges into the existing map. Configured placements get fresh states reloaded from
        // storage, while ids no longer in the config keep their old state.
        placementStates.putAll(parsePlacementStates(adsConfig))
        checkRefreshDailyLimit()
    }

    /**
     * Lifecycle method, records when the app went to background.
     */
    override fun onStart(owner: LifecycleOwner) = super<DefaultLifecycleObserver>.onStart(owner)

    override fun onStop(owner: LifecycleOwner) {
        // Never cleared, so it always holds the most recent time the app went to background.
        backgroundTimestamp = System.currentTimeMillis()
    }

    override fun secondsToResetDailyImpressionCount(): Int = DateChecker.getSecondsUntilNewDay()

    override fun setMetadata(metadata: IWildAdsMetadata) { this.metadata = metadata }

    // --- Private Helper Methods ---

    private fun createPlacementState(
        fullScreenConfig: IFullScreenPlacementConfig,
        placementId: String,
        type: AdType
        ): PlacementState {
        return PlacementState(
            fullScreenConfig.enabled,
            placementId,
            dailyImpressionCount = loadImpressionCount(placementId),
            maxImpressionsPerDay = fullScreenConfig.maxImpressionsPerDay,
            maxImpressionsPerDayEnabled = fullScreenConfig.maxImpressionsPerDayEnabled,
            type
        )
    }

    private fun firstSessionUserDontSeeAds(adsConfig: WildAdsConfig, placementId: String, type: AdType): Boolean{
        val enabledOnFirstSession = adsConfig.getFullscreenSpecificConfig(placementId, type).enabledOnFirstSession
        return platformWrapper.isFirstSession() && !enabledOnFirstSession
    }

    /**
     * Retrieves or creates a `PlacementState` for a given ad unit ID. Initializes based on the current ad config.
     */
    private fun getOrCreatePlacementState(
        adsConfig: WildAdsConfig,
        placementId: String,
        type: AdType
    ): PlacementState{
        // The global config only seeds placements not yet in the map. Any type other than
        // INTERSTITIAL takes the rewarded global config.
        val placementState = placementStates.getOrPut( placementId ) {
            val configType = if (type == AdType.INTERSTITIAL) {
                adsConfig.globalInterstitialPlacementConfig
            } else {
                adsConfig.globalRewardedPlacementConfig
            }
            createPlacementState(
                fullScreenConfig = configType,
                placementId = placementId,
                type = type
            )
        }
        // Runs on every lookup, so the first access on a new day zeroes the counts of all
        // placements, not just this one.
        checkRefreshDailyLimit()
        return placementState
    }

    /**
     * With no metadata set, the user is not treated as paying.
     */
    private fun isPayingUserBlocked( enabledForPayingUser: Boolean) =
        metadata?.payingUser == true && !enabledForPayingUser

    /**
     * An existing state's enabled flag takes precedence over the specific config.
     */
    private fun isPlacementEnabled(adsConfig: WildAdsConfig, placementId: String, type: AdType) =
        placementStates[placementId]?.enabled ?: adsConfig.getFullscreenSpecificConfig(placementId, type).enabled


    /** Loads the daily impression count for a placement from SharedPreferences. */
    private fun loadImpressionCount(placementId: String): Int {
        // The key depends only on the id, so placements of different types that share an id share
        // one stored count.
        return sharedPreferences.getInt("impression_count_$placementId", 0)
    }

    private fun notEnoughTimeInBackground(adsConfig: WildAdsConfig, placementId: String): Boolean{

        // Only interstitialPlacementConfigs is consulted, whatever the ad type. A rewarded
        // placement gets the defaults below, and since the trigger then defaults to false, this
        // rule never blocks it.
        val nullablePlacementConfig = adsConfig.interstitialPlacementConfigs[placementId]
        val minBackgroundTime = nullablePlacementConfig?.minTimeOnBackground ?: 120
        val triggerWhenBackFromBackground = nullablePlacementConfig?.triggerWhenBackFromBackground ?: false

        val now = System.currentTimeMillis()
        // A null backgroundTimestamp is treated as "backgrounded now", giving an interval of 0, so
        // with the trigger on, a placement is blocked until the app has gone to background at
        // least once. Example: stopped 90 s ago with the 120 s default gives 90 < 120, so blocked.
        val intervalTime = ((now - (backgroundTimestamp?: now)) / 1000).toInt()

        return triggerWhenBackFromBackground && intervalTime < minBackgroundTime
    }

    private fun parsePlacementStates( adsConfig: WildAdsConfig): Map<String, PlacementState>{
        val parsedInterstitialPlacementStates = mutableMapOf<String, PlacementState>().apply {
            val type = AdType.INTERSTITIAL
            parseType(this@apply, this@PlacementManager, adsConfig.getFullscreenSpecificConfigs(type), type)
                 }

        val parsedRewardedPlacementStates = mutableMapOf<String, PlacementState>().apply {
            val type = AdType.REWARDED
            parseType(this@apply, this@PlacementManager, adsConfig.getFullscreenSpecificConfigs(type), type)
        }

        val parsedBannerStates = mutableMapOf<String, PlacementState>().apply {
            adsConfig.getSpecificBannerConfigs().forEach{ (id, specificBannerConfig) ->
                this[id] = PlacementState(
                    enabled = specificBannerConfig.enabled,
                    id = id,
                    dailyImpressionCount = loadImpressionCount(id),
                    maxImpressionsPerDay = 0,
                    maxImpressionsPerDayEnabled = false,
                    adType = AdType.BANNER
                )
            }
        }

        // Later maps win on duplicate ids: a banner overrides a rewarded placement, which
        // overrides an interstitial.
        return parsedInterstitialPlacementStates + parsedRewardedPlacementStates + parsedBannerStates
    }

    private fun parseType(
        mutableMap: MutableMap<String, PlacementState>,
        placementManager: PlacementManager,
        configs: Map<String, IFullScreenPlacementConfig>,
        type: AdType,
    ) {
        configs.forEach { (id, config) ->
            mutableMap[id] =  PlacementState(
                enabled = config.enabled,
                id = id,
                dailyImpressionCount = placementManager.loadImpressionCount(id),
                maxImpressionsPerDay = config.maxImpressionsPerDay,
                maxImpressionsPerDayEnabled = config.maxImpressionsPerDayEnabled,
                adType = type
            )
        }
    }

    private fun payingUserDontSeeAds(adsConfig: WildAdsConfig, placementId: String, type: AdType)
        = isPayingUserBlocked(adsConfig.getFullscreenSpecificConfig(placementId, type).enabledForPayingUser)


    /**
     * Resets the daily impression count for all placements to zero.
     */
    private fun resetDailyImpressionCounts() {
        // Reset the counts in the in-memory map
        placementStates.values.forEach{ it.dailyImpressionCount = 0 }
        // Overwrite the values in SharedPreferences with the new zero-state
        saveAllImpressionCounts()
    }

    /**
     * All counts are written in a single edit rather than one per placement.
     */
    private fun saveAllImpressionCounts() {
        sharedPreferences.edit().apply {
            placementStates.forEach{(id, placementState) ->
                putInt("impression_count_$id", placementState.dailyImpressionCount)
            }
        }.apply()
    }

    /** Saves the impression count for a single placement to SharedPreferences. */
    private fun saveImpressionCount(placementId: String) {
        placementStates[placementId]?.let {
            sharedPreferences.edit().apply {
                putInt("impression_count_${placementId}", it.dailyImpressionCount)
            }.apply()
        }
    }

    private fun setAdsConfig(adsConfig: WildAdsConfig) { adsConfigRef.set(adsConfig) }

    /**
     * Checks whether the last ad was closed too recently, according to the configuration.
     */
    private fun showedAdRecently(
        adsConfig: WildAdsConfig,
        placementId: String,
        type: AdType
    ): Boolean {
        val placementConfig = adsConfig.getFullscreenSpecificConfig(placementId, type)
        val enableTimerBetweenImpressions = placementConfig.enableTimerBetweenImpressions
        val minIntervalBetweenImpressions = placementConfig.minIntervalBetweenImpressions

        val intervalSinceLastAdClosed = getIntervalSinceLastAdClosed()  // Rule: Interval- Has it been long enough since the last ad?
        return enableTimerBetweenImpressions && intervalSinceLastAdClosed < minIntervalBetweenImpressions
    }

    private fun updatePlacementStateRules(
        adsConfig: WildAdsConfig,
        placementState: PlacementState,
        placementId: String,
        type: AdType
    ) {
        // Only these four rules are cached on the state. The enabled, background and memory checks
        // are not reflected here.
        placementState.passesPayingUserRule = payingUserDontSeeAds(adsConfig, placementId, type).not()
        placementState.passesFirstSessionRule = firstSessionUserDontSeeAds(adsConfig, placementId, type).not()
        placementState.passesShowedAdRecentlyRule = showedAdRecently(adsConfig, placementId, type).not()
        placementState.passesDailyLimitRule = hasReachedDailyLimit(adsConfig, placementId, type).not()
    }

}
