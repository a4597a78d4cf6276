/*
 * Simulates loading a mock interstitial: after an optional configured delay, it either clears the
 * ad and reports a load failure, or marks it loaded with a new mock id and config-derived info and
 * reports success.
 */
package adsmanager.core.mediation.wildMediation

import adsmanager.core.api.AdError
import adsmanager.core.mediation.wildMediation.WildInterstitialAd
import kotlinx.coroutines.delay

/**
 * Loads a mock interstitial, delaying or failing first when the ad's config asks for it.
 */
suspend fun runWildInterstitialLoad(ad: WildInterstitialAd) {
    if (ad.config.shouldDelayLoadWithFallback()) {
        delay(ad.config.loadDelayMsWithFallback())
    }

    if (ad.config.shouldFailLoadWithFallback()) {
        ad.clearAd()
        ad.adInfo = null
        ad.listener.onAdLoadFailed(AdError.FailedToLoad("Should fail to load"))
        return
    }

    val mockData = WildExtensionsKt.getWildAdInfo(ad.config)
    // The ad's state is set before onAdLoaded, so a listener that reacts to the callback sees the
    // ad loaded with its id and info.
    ad.isLoaded = true
    ad.adId = ad.generateMockAdId()
    ad.adInfo = mockData
    ad.listener.onAdLoaded(mockData)
}
