/*
 * Maps a LevelPlay ad info to WildAdInfo, stamped with the LevelPlay mediation id and the caller's
 * ad type. The plain function and the extension would compile to the same JVM signature, so
 * @JvmName renames the plain one.
 */
package adsmanager.core.mediation.levelplay

import adsmanager.core.api.AdNetwork
import adsmanager.core.api.AdType
import adsmanager.core.configuration.MediationId
import adsmanager.core.mediation.WildAdInfo

import com.unity3d.mediation.LevelPlayAdInfo

// Mediation extensions
@JvmName("wildAdInfoOf")
fun getWildAdInfo(adInfo: LevelPlayAdInfo, adType: AdType): WildAdInfo = adInfo.getWildAdInfo(adType)

fun LevelPlayAdInfo.getWildAdInfo(adType: AdType): WildAdInfo {
    // Keeps both the raw network string and its AdNetwork parse.
    return WildAdInfo(
        mediationId = MediationId.LEVEL_PLAY,
        adNetworkName = adNetwork,
        adNetwork = AdNetwork.fromString(adNetwork),
        revenue = revenue,
        precision = precision,
        adUnitId = adUnitId,
        internalParams = getInternalParams(),
        adType = adType,
        creativeId = creativeId
    )
}

fun LevelPlayAdInfo.getInternalParams(): Map<String, String> {
    // Every field goes under an lp_-prefixed key; only revenue needs toString.
    return mapOf(
        "lp_ad_id" to adId,
        "lp_ad_unit_name" to adUnitName,
        "lp_auction_id" to auctionId,
        "lp_country" to country,
        "lp_ab" to ab,
        "lp_revenue" to revenue.toString(),
        "lp_segment_name" to segmentName,
        "lp_ad_network" to adNetwork,
        "lp_instance_name" to instanceName,
        "lp_instance_id" to instanceId,
        "lp_precision" to precision,
        "lp_encrypted_cpm" to encryptedCPM,
        "lp_creative_id" to creativeId,
        "lp_ad_format" to adFormat
    )
}
