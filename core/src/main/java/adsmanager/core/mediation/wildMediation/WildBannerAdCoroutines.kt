package adsmanager.core.mediation.wildMediation

import adsmanager.core.api.AdError
import adsmanager.core.api.BannerSize
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Loads a mock banner, delaying or failing first when the ad's config asks for it, the way the
 * interstitial and rewarded loads do.
 */
suspend fun runWildBannerLoad(ad: WildBannerAd) {
    if (ad.config.shouldDelayLoadWithFallback()) {
        delay(ad.config.loadDelayMsWithFallback())
    }
    if (ad.config.shouldFailLoadWithFallback()) {
        ad.clearAd()
        ad.listener.onAdLoadFailed(AdError.FailedToLoad("Should fail to load"))
        return
    }
    ad.initBanner(BannerSize.BANNER)
    val info = WildExtensionsKt.getWildAdInfo(ad.config)
    ad.isLoaded = true
    ad.adId = ad.generateMockAdId()
    ad.adInfo = info
    ad.listener.onAdLoaded(info)
}

/** Reloads the banner every 30 seconds while the auto-refresh scope is active. */
suspend fun runWildBannerAutoRefresh(ad: WildBannerAd) {
    while (currentCoroutineContext().isActive) {
        delay(30_000L)
        if (currentCoroutineContext().isActive) {
            ad.load()
        }
    }
}
