package adsmanager.core.mediation

import adsmanager.core.api.AdNetwork
import adsmanager.core.api.AdType
import adsmanager.core.configuration.MediationId

/**
 * Metadata for a shown ad.
 *
 * [ecpm] and [reportedAdType] are derived at read time.
 */
data class WildAdInfo @JvmOverloads constructor(

    // Mediation profile the ad was served under.
    val mediationId: MediationId = MediationId.HEADLESS,

    // Name of the network that served this creative.
    val adNetworkName: String = "",

    // Credited ad network.
    val adNetwork: AdNetwork = AdNetwork.UNKNOWN,

    // Revenue of this impression; [ecpm] is this value times 1000.
    val revenue: Double = 0.0,

    // Revenue precision
    val precision: String = "",

    // The ad unit ID that generated the revenue
    val adUnitId: String = "",

    val internalParams: Map<String, String> = emptyMap(),

    /**
     * Format of the creative as served by the ad network. One of [AdType].
     *
     * [reportedAdType] will return [adType] unless [servedAdType] is set.
     */
    val adType: AdType = AdType.INTERSTITIAL,

    /**
     * Creative id of the served creative.
     */
    val creativeId: String = "",

    val waterfallParams: Map<String, String> = emptyMap(),

    /**
     * Minimum bid price requested for the ad unit.
     */
    val bidFloor: Double? = null,

    val ecpmBase: Double? = null,

    val bidFloorHistory: List<Double>? = null,

    /**
     * Format of the creative actually rendered, when it differs from [adType].
     * Null means not overridden — fall back to [adType].
     */
    val servedAdType: AdType? = null,

    /**
     * Network-specific placement this ad was served from. Empty when the network has none.
     */
    val adNetworkPlacement: String = "",

    /**
     * Network request duration in millis.
     */
    val requestLatencyMillis: Long? = null,

    val timeToLiveMillis: Long? = null,

    var cacheAttemptId: String? = null,

    // Maximum bid price.
    var bidCeiling: Double? = null
) {
    /** Revenue per 1000 impressions */
    val ecpm: Double
        get() = revenue * 1000

    /** The effective [AdType] to report.
     * If [servedAdType] is set, it is returned; otherwise, falls back to [adType].
     */
    val reportedAdType: AdType
        get() = servedAdType ?: adType
}
