package adsmanager.core.mediation

import adsmanager.core.api.AdError

interface IWildBannerAdListener {
    fun onAdLoaded(adInfo: WildAdInfo)
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed(adInfo: WildAdInfo)
    fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo)
    fun onAdClicked(adInfo: WildAdInfo)
    /**
     * Empty default, so only listeners that care about revenue need to override it.
     */
    fun onAdRevenuePaid(adInfo: WildAdInfo) {}
}
