/*
 * Defines a banner ad that callers load, show through its view, listen to, auto-refresh and
 * destroy. By default it is a fixed, non-adaptive BANNER in a 320 by 50 dp slot, with no adaptive
 * sizes, analytics params or bid outcome, and its hooks do nothing.
 */
package adsmanager.core.mediation

import adsmanager.core.api.BannerDimensions
import adsmanager.core.mediation.aps.ApsBidOutcome

import android.view.ViewGroup

interface IWildBannerAd {
    val adUnitId: String

    val view: ViewGroup

    val creativeSize: BannerDimensions?

    fun load()

    fun startAutoRefresh()

    fun stopAutoRefresh()

    val isAutoRefreshActive: Boolean

    fun setListener(listener: IWildBannerAdListener)

    fun removeListener()

    fun destroy()

    val bannerFormatName: String
        get() = "BANNER"

    val isAdaptive: Boolean
        get() = false

    val formatSlotWidthDp: Double
        get() = 320.0

    val formatSlotHeightDp: Double
        get() = 50.0

    val fixedSlotSize: BannerDimensions?
        get() = null

    fun adaptiveContentWidthPx(): Int? = null

    fun adaptiveContentHeightPx(): Int? = null

    fun layoutAnalyticsParams(): Map<String, String> = emptyMap()

    fun setAdaptiveContentWidthDp(widthDp: Int) {
    }

    fun onBannerAttached() {
    }

    fun onBannerDetached() {
    }

    val lastApsBidOutcome: ApsBidOutcome?
        get() = null

    /**
     * The default drops the ceiling, so only an overriding implementation applies it.
     */
    fun setBidCeiling(bidCeilingUsd: Double?) {
    }
}
