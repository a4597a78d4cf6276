/*
 * Callbacks a banner ad reports to its owner; only the paid-impression callback has a default, an
 * empty body.
 */
package adsmanager.core.mediation

import adsmanager.core.api.AdError

interface IWildBannerAdListener {
    fun onAdLoaded(adInfo: WildAdInfo)
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed(adInfo: WildAdInfo, isCallbackFromInit: Boolean)
    fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo)
    fun onAdClicked(adInfo: WildAdInfo)
    fun onAdImpressionPaid(adInfo: WildAdInfo) {}
}
