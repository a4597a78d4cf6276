/*
 * Holds one full-screen ad's analytics fields as strings, built either directly or from an
 * IWildFullScreenAd.
 */
package adsmanager.core.analytics

import adsmanager.core.mediation.IWildFullScreenAd

data class AnalyticsSummedAd(
    val revenue: String,
    val adNetworkName: String,
    val isReady: String,
    val adUnitId: String,
    val ecpmMultiplier: String = "1.0"
) {
    /**
     * With no adInfo, revenue falls back to "0.0" and the network name to the text "null".
     */
    constructor(ad: IWildFullScreenAd, ecpmMultiplier: Double = 1.0) : this(
        adUnitId = ad.adUnitConfig.adUnitId,
        revenue = ad.adInfo?.revenue?.toString() ?: "0.0",
        adNetworkName = ad.adInfo?.adNetworkName ?: "null",
        isReady = ad.isReady.toString(),
        ecpmMultiplier = ecpmMultiplier.toString()
    )
}
