/*
 * Holds one ad opportunity's mediation, revenue, placement and impression strategy. The cached ad
 * info lists default to empty, and displayedAdInfos is the only field that can be reassigned after
 * construction.
 */
package adsmanager.core.api

import adsmanager.core.configuration.MediationId
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.strategies.AdStrategy

data class AdOpportunityData(
    val mediationId: MediationId,
    val revenue: Double,
    val placementId: String,
    val placementAdType: AdType,
    val opportunityId: String,
    val impressionStrategy: AdStrategy,
    val cachedInterstitialAdInfos: List<WildAdInfo> = emptyList(),
    val cachedRewardedAdInfos: List<WildAdInfo> = emptyList(),
    var displayedAdInfos: List<WildAdInfo> = emptyList(),
)
