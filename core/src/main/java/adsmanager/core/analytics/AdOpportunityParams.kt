/*
 * Collects mutable analytics state for one ad opportunity at a placement and turns it into a flat
 * string map and an AdOpportunityData for reporting. Callers fill it in step by step through the
 * insert methods as strategy decisions and cache snapshots are made. recordAdImpression copies the
 * process-wide ImpressionSessionTracker's previous-impression values before it records the current
 * impression, so the stored "last impression" fields describe the impression before this one.
 * awaitNextAdImpression clears the per-ad impression flag, and that flag gates one key in
 * analyticsParams.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdSwapConfig
import adsmanager.core.configuration.BackToBackConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.PreferRewardedOverBackToBackConfig
import adsmanager.core.mediation.ImpressionSessionTracker
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.WildFullScreenAdCacheController
import adsmanager.core.mediation.forceclose.ForceCloseSummary
import adsmanager.core.mediation.strategies.AdStrategy
import adsmanager.core.mediation.strategies.AdStrategyState
import java.util.UUID

data class AdOpportunityParams(
    val placementId: String,
    val placementAdType: AdType,
    val opportunityId: UUID,
    val mediationId: MediationId
) {
    /**
     * Only insertSelectedStrategyInfo sets revenue and selectedStrategy, and it sets them
     * together. Until then revenue stays 0.0 and is reported as "0.0".
     */
    var revenue: Double = 0.0
    var selectedStrategy: AdStrategy = AdStrategy.DEFAULT
    var lastImpressionTimestamp: Long? = null
    var lastImpressionAdType: AdType? = null
    var lastImpressionSelectedStrategy: AdStrategy? = null
    var inAppMillisecondsSinceLastImpression: Long? = null
    /**
     * Starts as the placement's type and is replaced by the displayed ad's reportedAdType on each
     * impression, so it can differ from placementAdType.
     */
    var adType: AdType = placementAdType

    /**
     * Captured at construction; it is the base for millisecondsSinceOpportunityStart.
     */
    var opportunityStartTimestamp = System.currentTimeMillis()
    var adViewTimestamp = System.currentTimeMillis()
    var displayedAdInfos: MutableList<WildAdInfo> = mutableListOf()
    var readyInterstitialAdInfos: List<WildAdInfo> = emptyList()
    var interstitialAds: List<AnalyticsSummedAd> = emptyList()
    var readyRewardedAdInfos: List<WildAdInfo> = emptyList()
    var rewardedAds: List<AnalyticsSummedAd> = emptyList()
    var customParams: Map<String, String> = emptyMap()
    /**
     * Null until the first recordAdImpression. After that it holds the time of the most recent
     * impression.
     */
    var viewStartTimestamp: Long? = null

    var swapState: AdStrategyState? = null
    var swapRevenue: Double? = null
    var swapBlockedNetwork: String? = null
    var swapBlockedTerm: String? = null

    var forceClose: ForceCloseSummary? = null

    var sessionViewStats: SessionViewStats? = null

    /**
     * These two counts are reported as total_ad_impression_count and last_ad_impression_count.
     */
    var totalAdsToBeShown: Int = 0
    var currentAdPosition: Int = 0
    var showMaxWaitMs: Long = 0
    /**
     * Only recordAdImpression sets this to true, and only awaitNextAdImpression sets it back to
     * false.
     */
    var impressionRecordedForCurrentAd = false
        private set
    var adSwapConfig: AdSwapConfig? = null
    var backToBackState: AdStrategyState? = null
    var backToBackRevenue: Double? = null
    var placementStrategyState: AdStrategyState? = null
    var placementStrategyRevenue: Double? = null
    var backToBackConfig: BackToBackConfig? = null
    var backToBackBlockedNetwork: String? = null
    var backToBackBlockedTerm: String? = null
    var preferRewardedOverBackToBackConfig: PreferRewardedOverBackToBackConfig? = null

    fun millisecondsSinceOpportunityStart(): Long {
        return System.currentTimeMillis() - opportunityStartTimestamp
    }

    /**
     * Returns 0 before any impression, so a 0 in a report can mean "no view yet" as well as "view
     * just started".
     */
    fun millisecondsSinceViewStart(): Long {
        return viewStartTimestamp?.let {
            System.currentTimeMillis() - it
        } ?: 0
    }

    /**
     * With no ad, a WildAdInfo built from only mediationId and placementAdType stands in, so
     * network, unit and revenue take that constructor's defaults.
     */
    fun getAdsViewParams(ad: WildAdInfo? = null): AdsViewParams {
        val adForParams = ad ?: run {
            WildAdInfo(
                mediationId,
                adType = placementAdType
            )
        }
        return AdsViewParams(
            placement = placementId,
            placementAdType = placementAdType,
            providerName = adForParams.adNetworkName,
            adUnit = adForParams.adUnitId,
            revenue = adForParams.revenue,
            mediation = mediationId.toString(),
            opportunityId = opportunityId.toString()!!,
            adType = adForParams.reportedAdType,
            creativeId = adForParams.creativeId,
            ecpmBase = adForParams.ecpmBase?.toString(),
            bidFloor = adForParams.bidFloor?.toString(),
            bidCeiling = adForParams.bidCeiling?.toString(),
            bidFloorHistory = adForParams.bidFloorHistory,
            customParams = customParams,
            cacheAttemptId = adForParams.cacheAttemptId
        )
    }

    fun insertPlacementStrategyInfo(
        newPlacementStrategyState: AdStrategyState?,
        newPlacementStrategyRevenue: Double?
    ) {
        placementStrategyState = newPlacementStrategyState
        placementStrategyRevenue = newPlacementStrategyRevenue
    }

    fun insertSwapInfo(
        newSwapState: AdStrategyState?,
        newSwapRevenue: Double?,
        adSwapConfig: AdSwapConfig?,
        blockedNetwork: String? = null,
        blockedTerm: String? = null
    ) {
        swapState = newSwapState
        swapRevenue = newSwapRevenue
        this.adSwapConfig = adSwapConfig
        swapBlockedNetwork = blockedNetwork
        swapBlockedTerm = blockedTerm
    }

    fun insertBackToBackInfo(
        newBackToBackState: AdStrategyState?,
        newBackToBackRevenue: Double?,
        config: BackToBackConfig?,
        blockedNetwork: String? = null,
        blockedTerm: String? = null
    ) {
        backToBackState = newBackToBackState
        backToBackRevenue = newBackToBackRevenue
        backToBackConfig = config
        backToBackBlockedNetwork = blockedNetwork
        backToBackBlockedTerm = blockedTerm
    }

    fun insertReadyAdsInfo(
        interstitialCacheController: WildFullScreenAdCacheController,
        rewardedCacheController: WildFullScreenAdCacheController
    ) {
        // A candidate with a null adInfo is mapped to a default WildAdInfo rather than dropped, so
        // the list keeps the size and order of orderedCandidatesAds.
        readyInterstitialAdInfos = interstitialCacheController.orderedCandidatesAds
            .map {
                it.adInfo ?: run {
                    WildAdInfo()
                }
            }
        readyRewardedAdInfos = rewardedCacheController.orderedCandidatesAds
            .map {
                it.adInfo ?: run {
                    WildAdInfo()
                }
            }
        // The summed lists feed the indexed per-ad-unit keys built in analyticsParams.
        interstitialAds = interstitialCacheController.summedAds()
        rewardedAds = rewardedCacheController.summedAds()
    }

    fun insertSelectedStrategyInfo(newSelectedStrategy: AdStrategy, newRevenue: Double) {
        selectedStrategy = newSelectedStrategy
        revenue = newRevenue
    }

    /**
     * The index is zero-based and the key is one-based. For example, baseKey "rewarded", index 0
     * and suffix "revenue" give "rewarded_1_revenue".
     */
    fun mountAdUnitAnalyticsKey(baseKey: String, index: Int, suffix: String): String {
        return "${baseKey}_${index+1}_${suffix}"
    }

    /**
     * Each item adds five keys, so two interstitial items produce interstitial_1_* and
     * interstitial_2_*.
     */
    private fun MutableMap<String, String>.putAdUnitParams(baseKey: String, items: List<AnalyticsSummedAd>) {
        items.forEachIndexed { index, item ->
            this[mountAdUnitAnalyticsKey(baseKey, index, "revenue")] = item.revenue
            this[mountAdUnitAnalyticsKey(baseKey, index, "ad_network")] = item.adNetworkName
            this[mountAdUnitAnalyticsKey(baseKey, index, "is_cached")] = item.isReady
            this[mountAdUnitAnalyticsKey(baseKey, index, "ad_unit_id")] = item.adUnitId
            this[mountAdUnitAnalyticsKey(baseKey, index, "ecpm_multiplier")] = item.ecpmMultiplier
        }
    }

    fun analyticsParams(
        useChecksToReturnValue: Boolean = false
    ): Map<String, String> {
        // Nullable fields add a key only when they are non-null, so a missing key means that step
        // was never recorded. The keys from selected_strategy onward are added every time, except
        // the concurrent interval.
        val map = mutableMapOf<String, String>()
        placementStrategyState?.run { map["placement_strategy_state"] = toString() }
        placementStrategyRevenue?.run { map["placement_strategy_revenue"] = toString() }
        swapState?.run { map["swap_state"] = toString() }
        swapRevenue?.run { map["swap_revenue"] = toString() }
        // The mode key needs a non-null thresholdType, but the two threshold keys are written
        // whenever the config itself is non-null.
        adSwapConfig?.thresholdType?.run { map["swap_config_mode"] = toString() }
        adSwapConfig?.run { map["swap_config_fixed_threshold"] = fixedThresholdValue.toString() }
        adSwapConfig?.run { map["swap_config_percentage_threshold"] = percentageThresholdValue.toString() }
        swapBlockedNetwork?.run { map["swap_blocked_network"] = toString() }
        swapBlockedTerm?.run { map["swap_blocked_term"] = toString() }
        backToBackState?.run { map["back_to_back_state"] = toString() }
        backToBackRevenue?.run { map["back_to_back_revenue"] = toString() }
        backToBackConfig?.thresholdType?.run { map["back_to_back_config_mode"] = toString() }
        backToBackConfig?.run { map["back_to_back_config_fixed_threshold"] = fixedThresholdValue.toString() }
        backToBackConfig?.run { map["back_to_back_config_percentage_threshold"] = percentageThresholdValue.toString() }
        backToBackBlockedNetwork?.run { map["back_to_back_blocked_network"] = toString() }
        backToBackBlockedTerm?.run { map["back_to_back_blocked_term"] = toString() }
        // The rewarded-over-back-to-back config adds its three keys only when enabled; a disabled
        // config adds none.
        preferRewardedOverBackToBackConfig
            ?.takeIf { it.enabled }
            ?.run {
                map["rv_priority_over_b2b_config_mode"] = thresholdType.toString()
                map["rv_priority_over_b2b_fixed_threshold"] = fixedThresholdValue.toString()
                map["rv_priority_over_b2b_percentage_threshold"] = percentageThresholdValue.toString()
            }
        inAppMillisecondsSinceLastImpression?.run { map["milliseconds_since_last_impression_in_app"] = toString() }
        lastImpressionAdType?.run { map["last_impression_ad_type"] = toString() }
        lastImpressionSelectedStrategy?.run { map["last_impression_selected_strategy"] = toString() }
        // Distinct prefixes keep interstitial and rewarded indexes from overwriting each other.
        map.putAdUnitParams("interstitial", interstitialAds)
        map.putAdUnitParams("rewarded", rewardedAds)
        map["selected_strategy"] = selectedStrategy.toString()
        map["revenue"] = revenue.toString()
        map["milliseconds_since_opportunity_start"] = millisecondsSinceOpportunityStart().toString()
        map["show_wait_max_ms"] = showMaxWaitMs.toString()
        // When requested, only report the concurrent interval once the current ad has recorded its impression
        if (!useChecksToReturnValue || impressionRecordedForCurrentAd) {
            map["milliseconds_since_last_impression_concurrent"] = millisecondsSinceLastImpression().toString()
        }
        map["total_ad_impression_count"] = totalAdsToBeShown.toString()
        map["last_ad_impression_count"] = currentAdPosition.toString()
        return map
    }

    /**
     * Order matters here: the tracker's previous-impression values are read first and
     * recordImpression runs last. Swapping these steps would make the "last impression" fields
     * point at this very ad.
     */
    fun recordAdImpression(ad: WildAdInfo) {
        lastImpressionTimestamp = ImpressionSessionTracker.INSTANCE.lastImpressionTimestamp
        lastImpressionAdType = ImpressionSessionTracker.INSTANCE.lastImpressionAdType
        lastImpressionSelectedStrategy = ImpressionSessionTracker.INSTANCE.lastImpressionStrategy
        inAppMillisecondsSinceLastImpression = ImpressionSessionTracker.INSTANCE.inAppMillisecondsSinceLastImpression()
        val currentTimeMillis = System.currentTimeMillis()
        // viewStartTimestamp and the tracker's record share one currentTimeMillis reading, so the
        // two agree exactly.
        viewStartTimestamp = currentTimeMillis
        impressionRecordedForCurrentAd = true
        displayedAdInfos.add(ad)
        // adType is updated before countSessionView and SessionViewStats.capture, so both use the
        // displayed ad's type rather than the placement's.
        adType = ad.reportedAdType
        ImpressionSessionTracker.INSTANCE.countSessionView(adType)
        // The snapshot is taken after countSessionView has run for this view.
        sessionViewStats = SessionViewStats.capture(adType)
        // The tracker records selectedStrategy as it stands now, so insertSelectedStrategyInfo
        // should run before the impression.
        ImpressionSessionTracker.INSTANCE.recordImpression(
            currentTimeMillis,
            adType,
            selectedStrategy
        )
    }

    /**
     * The strategy fields and ready-ad lists are reported as they were last inserted; nothing is
     * recomputed here.
     */
    fun getAdOpportunityData(): AdOpportunityData {
        return AdOpportunityData(
            mediationId = mediationId,
            revenue = revenue,
            placementId = placementId,
            placementAdType = placementAdType,
            opportunityId = opportunityId.toString()!!,
            impressionStrategy = selectedStrategy,
            cachedInterstitialAdInfos = readyInterstitialAdInfos,
            cachedRewardedAdInfos = readyRewardedAdInfos,
            displayedAdInfos = displayedAdInfos
        )
    }

    /**
     * lastImpressionTimestamp is the tracker's previous impression time, copied in
     * recordAdImpression, and the result is 0 when there was none. For example, a previous
     * impression at 1000 and a current time of 4000 give 3000.
     */
    fun millisecondsSinceLastImpression(): Long {
        return lastImpressionTimestamp?.let {
            System.currentTimeMillis() - it
        } ?: 0
    }

    /**
     * Call this between ads of a multi-ad sequence. Afterwards analyticsParams(true) omits the
     * concurrent interval until the next recordAdImpression.
     */
    fun awaitNextAdImpression() {
        impressionRecordedForCurrentAd = false
    }
}
