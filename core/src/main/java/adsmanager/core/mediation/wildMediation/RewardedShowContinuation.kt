/*
 * Shows a rewarded ad after an optional configured delay, first checking that the ad is loaded and
 * whether the config asks for a failure. Every failure goes to the ad listener as a display-failed
 * error rather than being thrown to the caller.
 */
package adsmanager.core.mediation.wildMediation

import adsmanager.core.api.AdError
import adsmanager.core.mediation.wildMediation.WildRewardedAd
import android.app.Activity
import kotlinx.coroutines.delay

class RewardedShowContinuation(
    private val ad: WildRewardedAd,
    private val placement: String?,
    private val activity: Activity,
) {
    suspend operator fun invoke() {
        if (ad.config.shouldDelayShowWithFallback()) {
            delay(ad.config.showDelayMsWithFallback())
        }
        // The load state is read after the delay, so an ad that unloads while waiting reports
        // AdNotReady. A missing adInfo falls back to info built from the config.
        if (!ad.isLoaded) {
            ad.listener.onAdDisplayFailed(AdError.AdNotReady(), ad.adInfo ?: WildExtensionsKt.getWildAdInfo(ad.config))
            return
        }
        // When the config asks for a failure, the ad is never shown and AdPresentationFailed is
        // reported instead.
        if (ad.config.shouldFailShowWithFallback()) {
            ad.listener.onAdDisplayFailed(
                AdError.AdPresentationFailed("Should fail to show ad"), ad.adInfo
            )
            return
        }
        try {
            ad.showPopupDialog(
                placement,
                activity,
                ad.config.isPlayableWithFallback()
            )
        } catch (e: Exception) {
            // An exception from showPopupDialog is reported here, and a null message is replaced
            // with default text.
            ad.listener.onAdDisplayFailed(
                AdError.AdPresentationFailed(e.message ?: "Unexpected presentation failed"),
                ad.adInfo
            )
        }

    }
}
