package adsmanager.core.mediation

import adsmanager.core.api.AdError

interface IWildFullScreenAdListener {
    fun onAdLoaded(adInfo: WildAdInfo)
    fun onAdDisplayed(adInfo: WildAdInfo, isCallbackFromInit: Boolean)
    fun onAdRewarded(adInfo: WildAdInfo)
    fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo)
    fun onAdClicked(adInfo: WildAdInfo)
    fun onAdClosed(adInfo: WildAdInfo)
    /**
     * Empty default, so listeners that ignore revenue need not implement it.
     */
    fun onAdImpressionPaid(adInfo: WildAdInfo) {}

    /** An expired ad was reloaded or failed to; empty by default. */
    fun onExpiredAdReloaded(reload: ExpiredAdReload) {}
}
