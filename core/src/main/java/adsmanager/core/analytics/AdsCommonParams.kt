/*
 * Turns the shared ad parameters into a string map for analytics events. The map always holds
 * mediation and type, and each optional field is added only when it is present.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdType

internal data class AdsCommonParams(
    val mediation: String,
    val type: AdType,
    val adUnit: String?,
    val provider: String?,
    val bidFloor: Double?,
    val bidFloorParams: BidFloorParams?,
    val bidCeiling: Double? = null,
    val bidCeilingParams: BidCeilingParams? = null,
) {
    val dictionary: Map<String, String>
        get() {
            val dic = mutableMapOf(
                "mediation" to this.mediation,
                "type" to this.type.stringValue,
            )
            this.bidFloor?.let {
                dic["bid_floor"] = it.toString()
            }
            this.bidCeiling?.let {
                dic["bid_ceiling"] = it.toString()
            }
            // An empty provider is treated like null, so no empty "provider" key is ever written.
            this.provider?.ifEmpty { null }?.let {
                dic["provider"] = it
            }
            this.adUnit?.let {
                dic["provider_placement_id"] = it
            }
            // Keys from the bid floor params, then the bid ceiling params, are merged last, so
            // they overwrite any same-named key set above.
            this.bidFloorParams?.analyticsParams()?.let {
                dic.putAll(it)
            }
            this.bidCeilingParams?.analyticsParams()?.let {
                dic.putAll(it)
            }
            return dic
        }
}
