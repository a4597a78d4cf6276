/*
 * Wraps one AppLovin MAX banner view and bridges it to the wild banner interfaces. Construction
 * builds a view sized for phone or tablet, in anchored adaptive or fixed mode, with auto-refresh
 * stopped; attach and detach events then start and stop refresh. `load` either loads at once or
 * waits for an APS pre-bid, and MAX callbacks are relayed to the registered listener while
 * creative sizes are recorded. `destroy` swaps in a fresh view, so the adapter stays usable, and
 * pending pre-bid callbacks compare against the current view to drop stale results.
 */
package adsmanager.core.mediation.max

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerDimensions
import adsmanager.core.configuration.MaxConfig
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildBannerAdListener
import adsmanager.core.mediation.aps.ApsBidOutcome
import adsmanager.core.mediation.aps.ApsBidRunner
import adsmanager.core.mediation.aps.ApsController

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import java.util.concurrent.atomic.AtomicBoolean

internal class MaxBannerAdapter(
    override val adUnitId: String,
    private val activity: Activity,
    private val adaptiveBanner: Boolean = false,
    private val apsController: ApsController? = null,
    config: MaxConfig? = null,
) : IWildBannerAd, MaxAdViewAdListener, MaxAdRevenueListener {

    companion object {
        /**
         * Prefers the loaded creative's height: a loaded 60 gives 60, while null with a fallback
         * of 50 gives 50.
         */
        internal fun resolveAdaptiveHeightDp(
            loadedHeightDp: Int?,
            fallbackAdaptiveHeightDp: Int,
        ): Int = loadedHeightDp ?: fallbackAdaptiveHeightDp

        const val BANNER_PLACEMENT = "global-banner"
        const val ADAPTIVE_WIDTH_KEY = "adaptive_banner_width"
    }

    /**
     * Replaced by `destroy`; `load` compares identity against it to detect a stale pre-bid.
     */
    @Volatile
    private var bannerAd: MaxAdView

    /**
     * Only LEADER or BANNER, chosen by device type each time a view is built.
     */
    @Volatile
    private var bannerFormat: MaxAdFormat
    /**
     * Null until `setListener`; callbacks arriving before then are dropped.
     */
    private var listener: IWildBannerAdListener? = null
    /**
     * Mirrors whether refresh was last started or stopped through this adapter; `onBannerAttached`
     * reads it to avoid restarting.
     */
    private val autoRefreshActive = AtomicBoolean(false)
    /**
     * True only when a config is given and its flag is true.
     */
    private val viewabilityTrackingEnabled = config?.bannerViewabilityTrackingEnabled == true

    /** Width in dp requested by the slot layer; applied when an adaptive view is built. */
    @Volatile
    private var adaptiveWidthDp: Int? = null

    /**
     * Recorded only by adaptive loads with a positive height, and cleared whenever a new view is
     * built.
     */
    @Volatile
    private var loadedCreativeHeightDp: Int? = null

    @Volatile
    private var loadedCreativeWidthDp: Int? = null

    /**
     * Reset on `destroy` so a new view starts without a pushed ceiling.
     */
    private val bidCeilingParameter = MaxBidCeilingParameter()

    /** Set by the APS pre-bid callback; cleared by [lastApsBidOutcome]. */
    private var pendingApsBidOutcome: ApsBidOutcome? = null

    /**
     * Leaderboard on tablets, standard banner on phones.
     */
    private fun resolveBannerFormat(): MaxAdFormat {
        return if (AppLovinSdkUtils.isTablet(activity)) {
            MaxAdFormat.LEADER
        } else {
            MaxAdFormat.BANNER
        }
    }

    /**
     * Height in dp for [MaxAdViewConfiguration.AdaptiveType.ANCHORED]: the loaded creative's height,
     * else the format's adaptive size ([MaxAdFormat.getAdaptiveSize]).
     */
    private fun adaptiveHeightDp(): Int =
        resolveAdaptiveHeightDp(
            loadedHeightDp = loadedCreativeHeightDp,
            fallbackAdaptiveHeightDp = bannerFormat.getAdaptiveSize(activity).height,
        )

    /**
     * Used only for the layout analytics parameter.
     */
    private fun adaptiveTypeValue(): String {
        return if (adaptiveBanner) {
            "anchored"
        } else {
            "off"
        }
    }

    /**
     * Anchored slot height in physical pixels, from [adaptiveHeightDp].
     */
    private fun anchoredHeightPx(): Int =
        AppLovinSdkUtils.dpToPx(activity, adaptiveHeightDp())

    /**
     * Nominal format height in dp, converted to pixels.
     */
    private fun fixedHeightPx(format: MaxAdFormat): Int =
        AppLovinSdkUtils.dpToPx(activity, format.size.height)

    private fun createBannerAd(): MaxAdView {
        // The format and creative sizes are refreshed before sizing, so a rebuilt view does not
        // inherit the previous creative's height.
        val resolvedFormat = resolveBannerFormat()
        bannerFormat = resolvedFormat
        loadedCreativeHeightDp = null
        loadedCreativeWidthDp = null
        // Adaptive views get an ANCHORED configuration; a stored slot width is applied, otherwise
        // the builder's default width stands.
        val ad = if (adaptiveBanner) {
            val configBuilder = MaxAdViewConfiguration.builder()
                .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
            adaptiveWidthDp?.let { configBuilder.setAdaptiveWidth(it) }
            MaxAdView(adUnitId, resolvedFormat, configBuilder.build())
        } else {
            MaxAdView(adUnitId, resolvedFormat, activity)
        }
        ad.setPlacement(BANNER_PLACEMENT)
        // Because loaded heights were just cleared, an adaptive view here is sized to the format's
        // adaptive height.
        val heightPx = if (adaptiveBanner) {
            adaptiveContentHeightPx() ?: fixedHeightPx(resolvedFormat)
        } else {
            fixedHeightPx(resolvedFormat)
        }
        // Full width of the parent, with the computed pixel height.
        ad.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx,
        )
        ad.setBackgroundColor(Color.TRANSPARENT)
        ad.setListener(this)
        ad.setRevenueListener(this)
        ad.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // Refresh stays off after building; it begins only through `startAutoRefresh`, which
        // `onBannerAttached` calls.
        ad.stopAutoRefresh()
        return ad
    }

    init {
        // Gives the property a value in the initializer; `createBannerAd` assigns the same result
        // again.
        bannerFormat = resolveBannerFormat()
        bannerAd = createBannerAd()
    }

    override val view: ViewGroup
        get() = bannerAd

    override val isAdaptive: Boolean
        get() = adaptiveBanner

    override fun adaptiveContentHeightPx(): Int? =
        if (adaptiveBanner) {
            anchoredHeightPx()
        } else {
            null
        }

    override fun adaptiveContentWidthPx(): Int? =
        if (adaptiveBanner) {
            // Null until an adaptive load reports a positive width.
            loadedCreativeWidthDp?.let { AppLovinSdkUtils.dpToPx(activity, it) }
        } else {
            null
        }

    override fun layoutAnalyticsParams(): Map<String, String> =
        mapOf("banner_adaptive" to adaptiveTypeValue())

    /**
     * Nominal format size, not the loaded creative's size.
     */
    override val formatSlotWidthDp: Double get() = bannerFormat.size.width.toDouble()

    override val formatSlotHeightDp: Double get() = bannerFormat.size.height.toDouble()

    /**
     * Fixed slot size; non-null only for non-adaptive LEADER banners.
     */
    override val fixedSlotSize: BannerDimensions? get() {
        // Read once so the check and the size use the same format even if another thread rebuilds
        // the view.
        val format = bannerFormat
        return if (!adaptiveBanner && format == MaxAdFormat.LEADER) {
            BannerDimensions.ofDp(
                widthDp = format.size.width.toDouble(),
                heightDp = format.size.height.toDouble(),
                density = activity.resources.displayMetrics.density,
            )
        } else {
            null
        }
    }

    /** Outcome of the latest APS pre-bid; cleared once read. */
    override val lastApsBidOutcome: ApsBidOutcome?
        get() {
            // Read-and-clear: a second read returns null until the next pre-bid callback.
            val value = pendingApsBidOutcome
            pendingApsBidOutcome = null
            return value
        }

    /**
     * Any format other than LEADER is reported as BANNER.
     */
    override val bannerFormatName: String get() = when (bannerFormat) {
        MaxAdFormat.LEADER -> "LEADER"
        else -> "BANNER"
    }

    override val isAutoRefreshActive: Boolean get() = autoRefreshActive.get()

    override fun load() {
        // Captured now so the pre-bid callback can tell whether `destroy` replaced the view
        // meanwhile.
        val adToLoad = bannerAd
        // Tablets request the pre-bid for the leader size.
        val isTablet = AppLovinSdkUtils.isTablet(activity)

        // Without APS the banner loads at once; with APS the only `loadAd()` waits for the pre-bid,
        // and is skipped if the view was replaced in the meantime.
        val apsController = apsController
        if (apsController == null) {
            adToLoad.loadAd()
            return
        }
        apsController.preBid(
            adType = AdType.BANNER,
            leader = isTablet,
            deliverOnCallbackThread = ApsBidRunner.deliverOnMainThread(),
        ) { bidResult, bidOutcome ->
            pendingApsBidOutcome = bidOutcome
            // The outcome is still recorded for a replaced view, but the stale view is neither
            // given bid parameters nor loaded.
            if (adToLoad !== bannerAd) return@preBid
            // Each bid key/value becomes a local extra on the captured view before its load.
            MaxApsAttach.INSTANCE.apply(bidResult) { key: Any?, value: Any? -> adToLoad.setLocalExtraParameter(key as String, value) }
            adToLoad.loadAd()
        }
    }

    override fun setListener(listener: IWildBannerAdListener) {
        this.listener = listener
    }

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(MaxExtensionsKt.getWildAdInfo(ad, AdType.BANNER))
    }

    override fun onAdCollapsed(ad: MaxAd) = Unit

    override fun onAdExpanded(ad: MaxAd) = Unit

    override fun onAdDisplayed(ad: MaxAd) = Unit

    override fun onBannerAttached() {
        // Repeated attach events do not restart a refresh that is already running.
        if (!autoRefreshActive.get()) {
            startAutoRefresh()
        }
    }

    override fun onBannerDetached() {
        stopAutoRefresh()
    }

    override fun onAdDisplayFailed(ad: MaxAd, maxError: MaxError) {
        listener?.onAdDisplayFailed(AdError.AdPresentationFailed(maxError.message!!), MaxExtensionsKt.getWildAdInfo(ad, AdType.BANNER))
    }

    override fun onAdHidden(ad: MaxAd) = Unit

    override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
        // Waterfall details go along as analytics parameters.
        listener?.onAdLoadFailed(AdError.FailedToLoad(maxError.message!!, MaxExtensionsKt.toAnalyticsParams(maxError.waterfall), null))
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Set on every load; dimensions for adaptive height and width are recorded only in
        // adaptive mode.
        creativeSize = MaxExtensionsKt.wildCreativeSize(ad, activity)
        if (adaptiveBanner) {
            ad.size?.let { creativeSize ->
                if (creativeSize.height > 0) loadedCreativeHeightDp = creativeSize.height
                if (creativeSize.width > 0) loadedCreativeWidthDp = creativeSize.width
            }
        }
        listener?.onAdLoaded(MaxExtensionsKt.getWildAdInfo(ad, AdType.BANNER))
    }

    /** Creative size from the latest load or revenue event; `null` until then. */

    @Volatile
    override var creativeSize: BannerDimensions? = null

    override fun onAdRevenuePaid(ad: MaxAd) {
        // The revenue event, not `onAdDisplayed`, drives the displayed callback to the listener.
        creativeSize = MaxExtensionsKt.wildCreativeSize(ad, activity)
        var info = MaxExtensionsKt.getWildAdInfo(ad, AdType.BANNER)
        if (viewabilityTrackingEnabled) {
            // Flags are read from the current view and appended as a string to the internal
            // params.
            val flags = AppLovinViewabilityProbe.INSTANCE.readBannerViewabilityFlags(bannerAd)
            info = info.copy(
                internalParams = info.internalParams +
                    ("viewability_flags" to flags.toString()),
            )
        }
        listener?.onAdDisplayed(info, isCallbackFromInit = false)
    }

    override fun startAutoRefresh() {
        // The flag is set before the SDK call, as is the clear in `stopAutoRefresh`.
        autoRefreshActive.set(true)
        bannerAd.startAutoRefresh()
    }

    override fun stopAutoRefresh() {
        autoRefreshActive.set(false)
        bannerAd.stopAutoRefresh()
    }

    override fun removeListener() {
        listener = null
    }

    /** Destroys the current MAX view and replaces it with a fresh one. */
    override fun destroy() {
        // Order: destroy the old view, clear the refresh flag, reset the ceiling, then build a new
        // view with refresh stopped. The stored slot width is kept for it, while `creativeSize`
        // keeps its last value.
        bannerAd.destroy()
        autoRefreshActive.set(false)
        bidCeilingParameter.reset()
        bannerAd = createBannerAd()
    }

    /** Width in dp from the slot layer; stored for the next adaptive view and passed to the current one. */
    override fun setAdaptiveContentWidthDp(widthDp: Int) {
        // Non-adaptive banners and non-positive widths are ignored.
        if (!adaptiveBanner) return
        if (widthDp <= 0) return
        adaptiveWidthDp = widthDp
        // The current view also receives the width as a local extra.
        bannerAd.setLocalExtraParameter(ADAPTIVE_WIDTH_KEY, widthDp)
    }

    override fun setBidCeiling(value: Double?) {
        // The value is formatted by the ceiling helper and set as an extra parameter on the
        // current view.
        bidCeilingParameter.push(value) { key: Any?, formatted: Any? -> bannerAd.setExtraParameter(key as String, formatted as String?) }
    }
}
