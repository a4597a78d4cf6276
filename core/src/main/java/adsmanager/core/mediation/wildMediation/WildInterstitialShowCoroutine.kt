package adsmanager.core.mediation.wildMediation

import adsmanager.core.api.AdError
import adsmanager.core.mediation.wildMediation.WildInterstitialAd
import android.app.Activity
import kotlinx.coroutines.delay

/**
 * Shows the loaded interstitial, delaying or failing first when the ad's config asks for it.
 */
suspend fun runWildInterstitialShow(ad: WildInterstitialAd, placement: String, activity: Activity) {
    if (ad.config.shouldDelayShowWithFallback()) {
        delay(ad.config.showDelayMsWithFallback())
    }
    // Readiness is checked only after the configured delay has passed.
    if (!ad.isLoaded) {
        // An ad that never loaded has no adInfo, so the failure carries the one its config gives.
        ad.listener.onAdDisplayFailed(AdError.AdNotReady(), ad.adInfo ?: WildExtensionsKt.getWildAdInfo(ad.config))
        return
    }
    if (ad.config.shouldFailShowWithFallback()) {
        val error = AdError.AdPresentationFailed("Should fail to show ad")
        ad.listener.onAdDisplayFailed(error, ad.adInfo!!)
        return
    }

    try {
        // Exceptions from showing are reported as presentation failures, with a fallback message,
        // and not rethrown.
        ad.showPopupDialog(placement, activity)
    } catch (e: Exception) {
        ad.listener.onAdDisplayFailed(
            AdError.AdPresentationFailed(e.message ?: "Unexpected presentation failed"), ad.adInfo!!
        )
    }
}
