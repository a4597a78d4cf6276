/*
 * Interstitial adapter built on one LevelPlayInterstitialAd: loading and showing call straight
 * into it, and readiness is whatever the SDK ad reports. The adapter registers itself as the ad's
 * listener, so every SDK callback reaches the base class.
 */
package adsmanager.core.mediation.levelplay

import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig
import android.app.Activity
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd

class LevelPlayInterstitialAdapter(
    adUnitConfig: AdUnitConfig,
    var ad: LevelPlayInterstitialAd,
    val activity: Activity
) : LevelPlayFullScreenAdAdapter(
    adUnitConfig = adUnitConfig,
    adType = AdType.INTERSTITIAL,
) {
    init {
        ad.setListener(this)
    }

    override fun loadInternal() {
        ad.loadAd()
    }

    override fun setBidFloor(
        ecpmBase: Double,
        bidFloor: Double
    ) {
        super.setBidFloor(ecpmBase, bidFloor)

        val config = LevelPlayInterstitialAd.Config.Builder()
            .setBidFloor(bidFloor)
            .build()
        // The floor is fixed per ad instance through its Config, so a new floor needs a new ad
        // object. That object must be registered again to receive callbacks.
        ad = LevelPlayInterstitialAd(adUnitConfig.adUnitId, config)
        ad.setListener(this)
    }

    override val isReady: Boolean get() = ad.isAdReady()

    override fun showInternal(placementId: String, activity: Activity) {
        ad.showAd(
            activity,
            placementId
        )
    }
}
