/*
 * Simulates a banner ad without a network. A load waits and may fail as the WildAdUnitConfig says;
 * otherwise it sets a fixed 320x50 dp creative size and reports the new ad info. The display
 * callback fires once per loaded creative, and only when the view has a parent, onBannerAttached
 * has marked it on screen, and a load has succeeded. After a display, a refresh job starts another
 * load if auto refresh is active, which gives a load, display, reload loop. Attaching starts auto
 * refresh, detaching stops it, and destroy also takes the view out of its parent.
 */
package adsmanager.core.mediation.headless

import adsmanager.core.api.AdError
import adsmanager.core.api.BannerDimensions
import adsmanager.core.configuration.WildAdUnitConfig
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildBannerAdListener
import adsmanager.core.mediation.WildAdInfo
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class HeadlessBannerAdapter(
    override val adUnitId: String,
    var config: WildAdUnitConfig,
    private val context: Context,
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    bannerView: ViewGroup? = null,
) : IWildBannerAd {

    private var listener: IWildBannerAdListener? = null
    var wasShown = false
    /**
     * Without a supplied view, a transparent FrameLayout is made whose layout params of 320 by 50
     * are raw pixels, unlike the dp-based creative size.
     */
    override val view: ViewGroup = bannerView ?: FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(320, 50)
        setBackgroundColor(Color.TRANSPARENT)
    }

    internal var isLoaded = false

    private var adInfo: WildAdInfo? = null
    private var autoRefreshJob: Job? = null

    @Volatile
    override var creativeSize: BannerDimensions? = null
        private set
    val autoRefreshActive = AtomicBoolean(false)
    override val isAutoRefreshActive: Boolean get() = autoRefreshActive.get()

    private var isOnScreen = false

    private fun removeViewFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Cancelling first keeps at most one refresh job alive. The new load runs at once, with only
     * the config's own load delay, and its display schedules the following refresh.
     */
    fun scheduleNextRefresh() {
        autoRefreshJob?.cancel()
        autoRefreshJob = null

        if (autoRefreshActive.get()) {
            autoRefreshJob = scope.launch {
                loadAd()
            }
        }
    }

    override fun onBannerAttached() {
        isOnScreen = true
        startAutoRefresh()
        checkIfTriggerBannerDisplayed()
    }

    override fun onBannerDetached() {
        isOnScreen = false
        stopAutoRefresh()
    }

    override fun load() {
        scope.launch {
            loadAd()
        }
    }

    override fun setListener(listener: IWildBannerAdListener) {
        this.listener = listener
    }

    override fun removeListener() {
        listener = null
    }

    /**
     * Runs on scope. It is reached from load and from scheduleNextRefresh.
     */
    suspend fun loadAd() {
        if (config.shouldDelayLoadWithFallback()) {
            delay(config.loadDelayMsWithFallback())
        }

        // On a configured failure, the callback is posted on scope instead of being called inline,
        // and creativeSize and adInfo keep their earlier values.
        if (config.shouldFailLoadWithFallback()) {
            isLoaded = false
            val error = AdError.FailedToLoad("Test mediation configured to fail banner load")
            scope.launch {
                listener?.onAdLoadFailed(error)
            }
            return
        }

        isLoaded = true

        // Simulated creative size of 320x50 dp.
        val density = context.resources.displayMetrics.density
        val wDp = 320.0
        val hDp = 50.0
        creativeSize = BannerDimensions.ofDp(wDp, hDp, density)

        val newAdInfo = HeadlessExtensionsKt.getWildAdInfo(config)
        adInfo = newAdInfo
        listener?.onAdLoaded(newAdInfo)
        // Resetting wasShown after onAdLoaded lets each new creative report its own display once.
        wasShown = false

        checkIfTriggerBannerDisplayed()
    }

    private fun triggerBannerDisplayed() {
        scope.launch {
            wasShown = true
            adInfo?.let { listener?.onAdDisplayed(it, false) }
            scheduleNextRefresh()
        }
    }

    /**
     * Called from both attach and load, so whichever of the two happens last triggers the display.
     */
    internal fun checkIfTriggerBannerDisplayed() {
        if (view.parent != null && isOnScreen && isLoaded && !wasShown) {
            triggerBannerDisplayed()
        }
    }

    fun cleanup() {
        destroy()
        listener = null
    }

    /**
     * The listener is kept here; cleanup also clears it.
     */
    override fun destroy() {
        stopAutoRefresh()
        removeViewFromParent(view)
    }

    override fun startAutoRefresh() {
        // compareAndSet makes repeated starts no-ops. A refresh is scheduled here only if the
        // current creative was already shown; otherwise the display path schedules it.
        if (autoRefreshActive.compareAndSet(false, true)) {
            if (wasShown) scheduleNextRefresh()
        }
    }

    override fun stopAutoRefresh() {
        autoRefreshActive.set(false)
        autoRefreshJob?.cancel()
        autoRefreshJob = null
    }

    companion object {
        @Deprecated("Use isAutoRefreshActive flag instead")
        const val AUTO_REFRESH_INTERVAL_MS = 5000L
    }
}
