package adsmanager.core.mediation.wildMediation

import adsmanager.core.api.AdError
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.wildMediation.WildFullScreenAdAdapter
import adsmanager.core.mediation.wildMediation.WildRewardedAd
import kotlinx.coroutines.delay

/**
 * Loads a mock rewarded ad, optionally delayed or failing as the ad's config asks,
 * and reports the result to the ad's listener.
 */
public suspend fun loadRewardedAd(ad: WildRewardedAd): Unit {
    if (ad.config.shouldDelayLoadWithFallback()) {
        // The delay comes before the failure check, so a failing load also waits.
        delay(ad.config.loadDelayMsWithFallback())
    }
    if (ad.config.shouldFailLoadWithFallback()) {
        ad.clearAd()
        // adInfo is nulled so a failed load leaves no ad info; onAdLoaded is never called on this
        // path.
        ad.adInfo = null
        val adapter: WildFullScreenAdAdapter = ad.listener
        adapter.onAdLoadFailed(AdError.FailedToLoad("Should fail to load"))
        return
    }
    val adInfo: WildAdInfo = WildExtensionsKt.getWildAdInfo(ad.config)
    ad.isLoaded = true
    ad.adId = ad.generateMockAdId()
    ad.adInfo = adInfo
    val adapter: WildFullScreenAdAdapter = ad.listener
    adapter.onAdLoaded(adInfo)
}
