/*
 * Drives the shared XMediator rewarded instance for one ad unit: load, readiness and show all pass
 * this unit's id, and the listener added at construction forwards each callback to the base
 * class's handlers. Because that listener hears events for every rewarded placement, each callback
 * first drops those for other ad units.
 */
package adsmanager.core.mediation.x3m

import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * The rewarded sibling of [X3MInterstitialAdapter]: one listener per adapter on the shared
 * rewarded instance, acting only on this adapter's ad unit.
 */
internal class X3MRewardedAdapter(
    override val adUnitConfig: AdUnitConfig,
    private val activity: Activity
) : X3MFullScreenAdAdapter(adUnitConfig, AdType.REWARDED) {

    private val rewardedListener =
        object : RewardedAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                // The id comparison keeps a load for another adapter's unit from marking this one
                // loaded.
                if (placementId == adUnitConfig.adUnitId) onAdLoaded(loadResult)
            }

            override fun onFailedToLoad(placementId: String, loadError: LoadError) {
                if (placementId == adUnitConfig.adUnitId) onAdLoadFailed(loadError)
            }

            override fun onFailedToShow(placementId: String, showError: ShowError) {
                if (placementId == adUnitConfig.adUnitId) onAdDisplayFailed(showError)
            }

            override fun onImpression(placementId: String, impressionData: ImpressionData) {
                if (placementId == adUnitConfig.adUnitId) onAdDisplayed(impressionData)
            }

            override fun onClicked(placementId: String) {
                if (placementId == adUnitConfig.adUnitId) onAdClicked()
            }

            override fun onEarnedReward(placementId: String) {
                // The reward arrives apart from onDismissed, so the base class gets the reward and
                // the close as two events.
                if (placementId == adUnitConfig.adUnitId) onAdRewarded()
            }

            override fun onDismissed(placementId: String) {
                if (placementId == adUnitConfig.adUnitId) onAdClosed()
            }
        }

    /**
     * The listener property is declared above this block, so it is already set here; declared
     * below, it would still be null when registered.
     */
    init {
        XMediatorAds.getRewarded().addListener(rewardedListener)
    }

    override fun loadInternal() {
        XMediatorAds.getRewarded().load(adUnitConfig.adUnitId)
    }

    /**
     * Readiness is asked of XMediator on each read, not stored in the adapter.
     */
    override val isReady: Boolean get() = XMediatorAds.getRewarded().isReady(adUnitConfig.adUnitId)

    override fun showInternal(placementId: String, activity: Activity) {
        XMediatorAds.getRewarded().show(adUnitConfig.adUnitId, activity)
    }
}
