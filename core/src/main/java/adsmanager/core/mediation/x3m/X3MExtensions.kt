/*
 * Maps XMediator SDK entities onto this module's types. Impression data and successful load
 * results become WildAdInfo with an internalParams map of "x3m_" keys, and load and show errors
 * become AdError cases that carry the SDK message. Impression revenue is passed through unchanged,
 * while load results derive revenue from ecpm.
 */
package adsmanager.core.mediation.x3m

import adsmanager.core.api.AdError
import adsmanager.core.api.AdNetwork
import adsmanager.core.api.AdType
import adsmanager.core.configuration.MediationId
import adsmanager.core.mediation.WildAdInfo

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Precision is always "estimated", and a null creativeId becomes an empty string.
 */
internal fun ImpressionData.getWildAdInfo(
    adType: AdType,
    adUnitId: String
): WildAdInfo {
    return WildAdInfo(
        mediationId = MediationId.X3M,
        adNetworkName = adNetwork,
        adNetwork = AdNetwork.fromString(this.adNetwork),
        revenue = this.revenue,
        precision = "estimated",
        adUnitId = adUnitId,
        internalParams = getInternalParams(adType),
        adType = adType,
        creativeId = this.creativeId ?: ""
    )
}

/**
 * Every value is a string: revenue goes through toString, currency is fixed to "USD", segment id
 * is empty, and null adSpace or creativeId become "".
 */
internal fun ImpressionData.getInternalParams(adType: AdType): Map<String, String> =
    mapOf(
        "x3m_placement_id" to this.placementId,
        "x3m_ad_format" to adType.stringValue,
        "x3m_network_name" to this.adNetwork,
        "x3m_creative_id" to (this.creativeId ?: ""),
        "x3m_revenue" to this.revenue.toString(),
        "x3m_precision" to "estimated",
        "x3m_currency" to "USD",
        "x3m_segment_id" to "",
        "x3m_ad_space" to (this.adSpace ?: ""),
        "x3m_used_mediation" to this.mediation
    )


internal fun LoadResult.getWildAdInfo(
    adType: AdType,
    adUnitId: String
): WildAdInfo? {
    // Callers get null for a failed result and supply their own default info.
    val success = this.successResultOrNull() ?: return null
    // Revenue is ecpm divided by 1000, so ecpm 2.5 gives 0.0025, while "x3m_revenue" keeps the raw
    // "2.5"; the placement id comes from the adUnitId argument, not from the result.
    return WildAdInfo(
        mediationId = MediationId.X3M,
        adNetworkName = success.adNetwork,
        adNetwork = AdNetwork.fromString(success.adNetwork),
        revenue = success.ecpm / 1000,
        precision = "estimated",
        adUnitId = adUnitId,
        adType = adType,
        internalParams = mapOf(
            "x3m_placement_id" to adUnitId,
            "x3m_network_name" to success.adNetwork,
            "x3m_creative_id" to (success.creativeId ?: ""),
            "x3m_revenue" to success.ecpm.toString(),
            "x3m_used_mediation" to success.mediation
        ),
        creativeId = success.creativeId ?: "",
    )
}

internal fun LoadError.toAdError(): AdError = AdError.FailedToLoad(message)

internal fun ShowError.toAdError(): AdError = AdError.AdPresentationFailed(message)
