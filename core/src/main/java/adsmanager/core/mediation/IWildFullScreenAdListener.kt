package adsmanager.core.mediation

import adsmanager.core.api.AdError

interface IWildFullScreenAdListener {
    fun onAdLoaded(adInfo: WildAdInfo)
    fun onAdDisplayed(adInfo: WildAdInfo)
    fun onAdRewarded(adInfo: WildAdInfo)
    fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo)
    fun onAdClicked(adInfo: WildAdInfo)
    fun onAdClosed(adInfo: WildAdInfo)
    /**
     * Empty default, so listeners that ignore revenue need not implement it.
     */
    fun onAdRevenuePaid(adInfo: WildAdInfo) {}
}
