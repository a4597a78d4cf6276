/*
 * Connects one interstitial ad unit to the XMediator SDK's shared interstitial object. The
 * constructor registers a listener on that object, and the listener passes SDK callbacks on to the
 * hooks inherited from X3MFullScreenAdAdapter. Loading, the ready check and showing all go to the
 * same shared object, keyed by this adapter's ad unit id. Each adapter instance handles only the
 * callbacks for its own unit.
 */
package adsmanager.core.mediation.x3m

import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

internal class X3MInterstitialAdapter(
    override val adUnitConfig: AdUnitConfig,
    private val activity: Activity
) : X3MFullScreenAdAdapter(adUnitConfig, AdType.INTERSTITIAL) {

    /**
     * The shared object sends events for every interstitial placement, so each callback compares
     * placementId with this unit's id. With two adapters for units "A" and "B", a load of "B"
     * reaches only the second adapter.
     */
    private val interstitialListener =
        object : InterstitialAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                if (placementId == adUnitConfig.adUnitId) {
                    onAdLoaded(loadResult)
                }
            }

            override fun onFailedToLoad(placementId: String, loadError: LoadError) {
                if (placementId == adUnitConfig.adUnitId) {
                    onAdLoadFailed(loadError)
                }
            }

            override fun onFailedToShow(placementId: String, showError: ShowError) {
                if (placementId == adUnitConfig.adUnitId) {
                    onAdDisplayFailed(showError)
                }
            }

            override fun onShowed(placementId: String) {
                // Nothing to do
            }

            // Display is reported at impression, with its ImpressionData, rather than in onShowed.
            override fun onImpression(placementId: String, impressionData: ImpressionData) {
                if (placementId == adUnitConfig.adUnitId) {
                    onAdDisplayed(impressionData)
                }
            }

            override fun onClicked(placementId: String) {
                if (placementId == adUnitConfig.adUnitId) {
                    onAdClicked()
                }
            }

            override fun onDismissed(placementId: String) {
                if (placementId == adUnitConfig.adUnitId) {
                    onAdClosed()
                }
            }
        }

    /**
     * The listener is added during construction, so callbacks can arrive from the first
     * loadInternal call onward.
     */
    init {
        XMediatorAds.getInterstitial().addListener(interstitialListener)
    }

    override fun loadInternal() {
        XMediatorAds.getInterstitial().load(adUnitConfig.adUnitId)
    }

    override val isReady: Boolean get() {
        return XMediatorAds.getInterstitial().isReady(adUnitConfig.adUnitId)
    }

    /**
     * The ad is shown by this adapter's own ad unit id on the activity passed in; the placementId
     * argument is not forwarded to the SDK.
     */
    override fun showInternal(placementId: String, activity: Activity) {
        XMediatorAds.getInterstitial().show(adUnitConfig.adUnitId, activity)
    }
}
