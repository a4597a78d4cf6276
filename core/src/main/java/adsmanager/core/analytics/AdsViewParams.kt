/*
 * Builds the string map sent with an ad view analytics event from the placement, provider, revenue
 * and bid data of one shown ad. Required fields are always written, and optional ones only when
 * non-null.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdType

data class AdsViewParams(
    val placement: String,
    val placementAdType: AdType,
    val providerName: String,
    val adUnit: String,
    val revenue: Double,
    val mediation: String,
    val opportunityId: String,
    val adType: AdType,
    val creativeId: String,
    val ecpmBase: String? = null,
    val bidFloor: String? = null,
    val bidCeiling: String? = null,
    val bidFloorHistory: List<Double>? = null,
    val customParams: Map<String, String> = emptyMap(),
    val cacheAttemptId: String? = null,
) {
    /**
     * Renders the doubles with no spaces, so 0.5 and 1.2 become "[0.5,1.2]".
     */
    private fun List<Double>.formatDoubleList(): String {
        return this.joinToString(separator = ",", prefix = "[", postfix = "]")
    }

    val dictionary: Map<String, String>
        get() {
            // The ecpm entry is revenue times 1000, so a revenue of 0.0025 gives "2.5", while
            // revenue itself is written unchanged.
            val baseParams = mutableMapOf(
                "placement" to placement,
                "placement_ad_type" to placementAdType.stringValue,
                "provider" to providerName,
                "revenue" to revenue.toString(),
                "ecpm" to (revenue * 1000).toString(),
                "mediation" to mediation,
                "type" to adType.stringValue,
                "opportunity_id" to opportunityId,
                "provider_placement_id" to adUnit,
                "creative_id" to creativeId,
            ).apply {
                cacheAttemptId?.let {
                    this["cache_attempt_id"] = it
                }
            }

            ecpmBase?.let {
                baseParams["ecpm_base"] = it
            }
            bidFloor?.let {
                baseParams["bid_floor"] = it
            }
            bidCeiling?.let {
                baseParams["bid_ceiling"] = it
            }
            // An empty history still adds the key, with the value "[]".
            bidFloorHistory?.let {
                baseParams["bid_floor_history"] = it.formatDoubleList()
            }

            return baseParams
        }
}
