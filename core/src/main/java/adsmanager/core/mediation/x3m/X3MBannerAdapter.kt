/*
 * Wraps the shared XMediatorAds banner object as an IWildBannerAd for one ad unit. A listener
 * registered at construction gets callbacks for every placement and keeps only those for adUnitId.
 * On load it moves the SDK's banner view into a container owned by this adapter, and it turns load
 * and impression data into WildAdInfo for the current listener. load creates the banner once until
 * destroy resets that state, and cleanup is a separate step that unregisters the listener.
 */
package adsmanager.core.mediation.x3m

import adsmanager.core.api.AdNetwork
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerDimensions
import adsmanager.core.configuration.MediationId
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildBannerAdListener
import adsmanager.core.mediation.WildAdInfo

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

import java.util.concurrent.atomic.AtomicBoolean

internal class X3MBannerAdapter(
    override val adUnitId: String,
    private val activity: Activity
) : IWildBannerAd {

    /**
     * The container is returned by view and is the same object for the adapter's whole life, so
     * the host can place it before any ad loads; loaded banner views are swapped inside it.
     */
    private val bannerContainer = FrameLayout(activity)
    private val autoRefreshActive = AtomicBoolean(false)
    /**
     * Stops create from being called again for the same ad unit; destroy clears it so the next
     * load creates the banner anew.
     */
    private var isCreated = false

    /**
     * Kept from the last load or impression because click callbacks carry no ad data.
     */
    private var lastAdInfo: WildAdInfo? = null
    private var listener: IWildBannerAdListener? = null

    private val bannerListener = object : BannerAds.Listener {
        override fun onLoaded(placementId: String, result: LoadResult) {
            // The listener sits on the shared banner object, so events for other placements arrive
            // here too and are dropped.
            if (placementId != adUnitId) return

            val bannerView = XMediatorAds.getBanner().getView(adUnitId)
            if (bannerView != null) {
                // Android views may only be changed on the UI thread, so the swap is posted there
                // whatever thread delivered the callback.
                activity.runOnUiThread {
                    // The old banner is cleared first, and the new view is detached from any
                    // earlier parent, because addView throws for a view that already has a parent.
                    bannerContainer.removeAllViews()
                    (bannerView.parent as? ViewGroup)?.removeView(bannerView)
                    bannerContainer.addView(bannerView)
                }
            }

            // Returns null for a result that is not a success; the zeroed default info is used
            // instead, so the listener still gets onAdLoaded.
            val adInfo = result.getWildAdInfo(adType = AdType.BANNER, adUnitId = adUnitId)
                ?: createDefaultBannerAdInfo()
            lastAdInfo = adInfo
            listener?.onAdLoaded(adInfo)
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            if (placementId != adUnitId) return
            val adInfo = impressionData.getWildAdInfo(adType = AdType.BANNER, adUnitId = adUnitId)
            lastAdInfo = adInfo
            listener?.onAdDisplayed(adInfo, false)
        }

        override fun onClicked(placementId: String) {
            if (placementId != adUnitId) return
            // Falls back to default info if the click comes before any load or impression was
            // reported.
            listener?.onAdClicked(lastAdInfo ?: createDefaultBannerAdInfo())
        }
    }

    /**
     * The listener stays registered on the shared banner object until cleanup removes it; destroy
     * does not.
     */
    init {
        XMediatorAds.getBanner().addListener(bannerListener)
    }

    override fun setListener(listener: IWildBannerAdListener) {
        this.listener = listener
    }

    override fun removeListener() {
        listener = null
    }

    /** XMediator reports no creative size; the Phone slot size stands for it. */
    override val creativeSize: BannerDimensions?
        get() = BannerDimensions.ofDp(formatSlotWidthDp, formatSlotHeightDp, activity.resources.displayMetrics.density)

    override val view: ViewGroup get() = bannerContainer

    /**
     * Clears the flag, detaches the SDK view from whatever parent holds it and empties the
     * container, while the container itself stays usable.
     */
    override fun destroy() {
        autoRefreshActive.set(false)

        val bannerView = XMediatorAds.getBanner().getView(adUnitId)
        (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
        bannerContainer.removeAllViews()

        isCreated = false
    }

    /**
     * Only the first call after construction or destroy creates the banner, at Phone size; the
     * view itself arrives later through onLoaded.
     */
    override fun load() {
        if (!isCreated) {
            XMediatorAds.getBanner().create(adUnitId, Banner.Size.Phone)
            isCreated = true
        }
    }

    override val isAutoRefreshActive: Boolean get() = autoRefreshActive.get()

    /**
     * Only records the state read by isAutoRefreshActive; destroy also sets it back to false.
     */
    override fun startAutoRefresh() {
        autoRefreshActive.set(true)
    }

    override fun stopAutoRefresh() {
        autoRefreshActive.set(false)
    }

    fun cleanup() {
        XMediatorAds.getBanner().removeListener(bannerListener)
    }

    /**
     * Empty names, UNKNOWN network and zero revenue mark the info as having no SDK data behind it.
     */
    private fun createDefaultBannerAdInfo() = WildAdInfo(
        mediationId = MediationId.X3M,
        adNetworkName = "",
        adNetwork = AdNetwork.UNKNOWN,
        revenue = 0.0,
        precision = "",
        adUnitId = adUnitId,
        internalParams = emptyMap(),
        adType = AdType.BANNER,
    )
}
