/*
 * Wraps one LevelPlay rewarded ad for the shared full-screen adapter base: it forwards load, show
 * and readiness to the current LevelPlayRewardedAd and registers itself as that ad's listener.
 * Setting a bid floor replaces the ad instance.
 */
package adsmanager.core.mediation.levelplay

import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig

import android.app.Activity

import com.unity3d.mediation.rewarded.LevelPlayRewardedAd

internal class LevelPlayRewardedAdapter(override val adUnitConfig: AdUnitConfig,
                                        var ad: LevelPlayRewardedAd,
                                        val activity: Activity)
    : LevelPlayFullScreenAdAdapter(adUnitConfig, AdType.REWARDED) {

    /**
     * Registers this adapter as the listener so that the ad's callbacks reach it.
     */
    init {
        ad.setListener(this)
    }

    override fun loadInternal() {
        ad.loadAd()
    }

    override fun setBidFloor(ecpmBase: Double, bidFloor: Double) {
        super.setBidFloor(ecpmBase, bidFloor)
        val config = LevelPlayRewardedAd.Config.Builder()
            .setBidFloor(bidFloor)
            .build()
        // A new instance carries the floor in its config. The previous instance and anything it
        // had loaded are dropped, so isReady reflects the new, unloaded ad until the next load.
        ad = LevelPlayRewardedAd(adUnitConfig.adUnitId, config)
        // The new instance has no listener of its own, so it has to be registered again here.
        ad.setListener(this)
    }

    override val isReady: Boolean
        get() = ad.isAdReady

    override fun showInternal(placementId: String, activity: Activity) {
        ad.showAd(activity, placementId)
    }

}
