package adsmanager.core.mediation.levelplay

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerDimensions
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildBannerAdListener

import android.app.Activity
import android.view.ViewGroup

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A wrapper class for LevelPlayBannerAdView that implements the IWildBannerAd interface.
 * This allows for showing ads without depending directly on this sdk.
 */
internal class LevelPlayBannerAdapter(
    override val adUnitId: String,
    private val activity: Activity
) : IWildBannerAd, LevelPlayBannerAdViewListener {

    /**
     * Nullable so removeListener can detach; SDK callbacks arriving with no listener are dropped.
     */
    private var listener: IWildBannerAdListener? = null

    // Banner ad view
    private var bannerAd: LevelPlayBannerAdView = createBannerAd()

    // Auto-refresh state
    private val autoRefreshActive: AtomicBoolean = AtomicBoolean(false)

    // Creates a banner ad view
    private fun createBannerAd(): LevelPlayBannerAdView {
        // Size is fixed to the standard BANNER; other sizes need a change here.
        return LevelPlayBannerAdView(
            activity,
            adUnitId,
            LevelPlayBannerAdView.Config.Builder()
                .setAdSize(LevelPlayAdSize.BANNER)
                .build()
        ).apply {
            // Registered on every view built here, so the replacement view made in destroy()
            // forwards callbacks too.
            setBannerListener(this@LevelPlayBannerAdapter)
        }
    }

    override fun setListener(listener: IWildBannerAdListener) {
        this.listener = listener
    }

    override fun removeListener() {
        listener = null
    }

    /** LevelPlay reports no creative size; the BANNER slot size stands for it. */
    override val creativeSize: BannerDimensions?
        get() = BannerDimensions.ofDp(formatSlotWidthDp, formatSlotHeightDp, activity.resources.displayMetrics.density)

    /**
     * The returned view is replaced by destroy(), so callers must fetch it again afterwards
     * instead of keeping the old one.
     */
    override val view: ViewGroup get() {
        return bannerAd
    }

    /**
     * Destroys the underlying bannerAd.
     */
    override fun destroy() {
        // A destroyed view is never reused; a fresh one is built below so load() still works after
        // destroy().
        bannerAd.destroy()

        // Set auto refresh state to false & generate a new banner instance.
        autoRefreshActive.set(false)
        bannerAd = createBannerAd()
    }

    /**
     * Loads the banner ad.
     */
    override fun load() {
        bannerAd.loadAd()
    }

    /**
     * @return [Boolean] value for the banner auto refresh.
     */
    override val isAutoRefreshActive: Boolean get() {
        return autoRefreshActive.get()
    }

    /**
     * Enables bannerAd auto refresh.
     */
    override fun startAutoRefresh() {
        // The flag tracks only calls made through this adapter, not the SDK's own refresh state;
        // atomic so any thread can read it.
        autoRefreshActive.set(true)
        bannerAd.resumeAutoRefresh()
    }

    /**
     * Disables bannerAd auto refresh.
     */
    override fun stopAutoRefresh() {
        autoRefreshActive.set(false)
        bannerAd.pauseAutoRefresh()
    }

    /**
     * Method will be called once the banner ad is loaded.
     *
     * @param adInfo - Meta data object containing information on the loaded ad unit
     */
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Every callback tags its info as BANNER because this view only serves banners.
        listener?.onAdLoaded(adInfo.getWildAdInfo(AdType.BANNER))
    }

    /**
     * Method will be called after a failure to load an ad.
     * Information about the error can be found in the LevelPlayAdError instance.
     *
     * @param error - Error object which contains information about the error that occurred
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Only the SDK's message text is kept; other error details are dropped.
        listener?.onAdLoadFailed(AdError.FailedToLoad(error.errorMessage))
    }

    /**
     * Method will be called after a failure to display an ad.
     * Information about the error can be found in the LevelPlayAdError instance.
     *
     * @param adInfo - Meta data object containing information on the displayed ad unit.
     * @param error - Error object which contains information about the error that occurred
     */
    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onAdDisplayFailed(
            AdError.AdPresentationFailed(error.errorMessage),
            adInfo.getWildAdInfo(AdType.BANNER)
        )
    }

    /**
     * Method will be called each time the banner ad is being displayed.
     *
     * @param adInfo - Meta data object containing information on the displayed ad unit
     */
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDisplayed(adInfo.getWildAdInfo(AdType.BANNER), false)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(adInfo.getWildAdInfo(AdType.BANNER))
    }
}
