/*
 * Base for simulated full-screen ads driven by a WildAdUnitConfig. load suspends on a continuation
 * stored in loadContinuation, and loadInternal, launched on scope, resumes it with either a
 * configured failure or fresh ad info after an optional delay. A load requested while another is
 * running gets LoadCanceled at once. show stores a per-show listener and runs showInternal, which
 * reports the display and then, two seconds later, a reward for rewarded ads and a close, to both
 * the global and the per-show listener. isBeingShown is backed by a ShowLatchHolder keyed by the
 * ad unit id.
 */
package adsmanager.core.mediation.headless

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.WildAdUnitConfig
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildFullScreenAdListener
import adsmanager.core.mediation.ShowLatchHolder
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.utils.AdResult
import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class HeadlessFullScreenAdAdapter(
    override val adUnitConfig: AdUnitConfig,
    override val adType: AdType,
    var config: WildAdUnitConfig,
    val scope: CoroutineScope,
) : IWildFullScreenAd {

    /** Continuation waiting for an ongoing load operation. Null when no load is in progress. */
    var loadContinuation: Continuation<AdResult<WildAdInfo>>? = null

    var globalListener: IWildFullScreenAdListener? = null
    var showListener: IWildFullScreenAdListener? = null

    @Volatile internal var isLoaded = false

    override fun setListener(globalListener: IWildFullScreenAdListener) {
        this.globalListener = globalListener
    }

    override var adInfo: WildAdInfo? = null

    private val showLatch = ShowLatchHolder()
    /**
     * Writing true takes the latch and writing false releases it, both under this ad unit's id;
     * reading asks the latch.
     */
    override var isBeingShown: Boolean
        get() = showLatch.isShowing
        set(value) {
            if (value) {
                showLatch.take(adUnitConfig.adUnitId)
            } else {
                showLatch.release(adUnitConfig.adUnitId)
            }
        }
    private var mockAdId: String = ""

    /** Set while a load is in progress. */
    private val isLoadingAtomic = AtomicBoolean(false)
    final override val isLoading: Boolean get() = isLoadingAtomic.get()

    override val isReady: Boolean get() = isLoaded

    override val lastLoadError: AdError? get() = _lastLoadError
    private var _lastLoadError: AdError? = null

    /**
     * After the continuation resumes, any error other than LoadCanceled is stored as
     * lastLoadError. A result whose exceptionOrNull is null clears the earlier error, and a
     * canceled duplicate leaves it untouched.
     */
    override suspend fun load(): AdResult<WildAdInfo> {
        val result = suspendCoroutine<AdResult<WildAdInfo>> { cont ->
            if (!isLoadingAtomic.compareAndSet(false, true)) {
                cont.resume(AdResult.failure(AdError.LoadCanceled()))
                return@suspendCoroutine
            }
            loadContinuation = cont

            scope.launch { loadInternal() }
        }

        val err = result.exceptionOrNull()
        if (err !is AdError.LoadCanceled) {
            _lastLoadError = err
        }

        return result
    }

    suspend fun loadInternal() {
        if (config.shouldDelayLoadWithFallback()) delay(config.loadDelayMsWithFallback())

        if (config.shouldFailLoadWithFallback()) {
            isLoaded = false
            val error = AdError.FailedToLoad("Test mediation configured to fail load")
            // The loading flag is cleared and the continuation is taken and nulled before
            // resuming, so the next load is accepted and this continuation cannot be resumed
            // twice.
            isLoadingAtomic.set(false)
            val continuation = loadContinuation
            loadContinuation = null
            continuation?.resume(AdResult.failure(error))
            return
        }

        mockAdId = HeadlessExtensionsKt.generateMockAdId()
        val info = HeadlessExtensionsKt.getWildAdInfo(config)

        // The info is in place before the ad reads as ready: strategies on other threads skip a
        // ready ad without info.
        adInfo = info
        // isLoaded is set only after adInfo.
        isLoaded = true
        isLoadingAtomic.set(false)
        val continuation = loadContinuation
        loadContinuation = null
        continuation?.resume(AdResult.success(info))
        // The global listener hears about the load after the waiting load caller has been resumed.
        globalListener?.onAdLoaded(info)
    }

    suspend fun showInternal(adUnitId: String) {
        if (config.shouldDelayShowWithFallback()) delay(config.showDelayMsWithFallback())

        // Reading adInfo once keeps every callback of this show on the same info, even if a later
        // load replaces it.
        val currentAdInfo = adInfo
        if (currentAdInfo == null) {
            // With no info, the failure carries info freshly built from the config, and the latch
            // is left alone.
            val error = AdError.AdNotReady()
            val info = HeadlessExtensionsKt.getWildAdInfo(config)

            globalListener?.onAdDisplayFailed(error, info)
            showListener?.onAdDisplayFailed(error, info)
            // Nulling showListener after each terminal callback gives one show exactly one
            // outcome.
            showListener = null
            return
        }

        if (config.shouldFailShowWithFallback()) {
            // The latch is released here even though this show never took it.
            isBeingShown = false
            val error = AdError.AdPresentationFailed("Test mediation configured to fail show")
            globalListener?.onAdDisplayFailed(error, currentAdInfo)
            showListener?.onAdDisplayFailed(error, currentAdInfo)
            showListener = null
            return
        }

        // The latch is taken before any display callback runs.
        isBeingShown = true
        globalListener?.onAdDisplayed(currentAdInfo, false)
        showListener?.onAdDisplayed(currentAdInfo, false)

        // Perform the simulation of user watching (or just completing show) before cleanup
        scope.launch {
            // A fixed simulated viewing time of 2000 ms.
            delay(2000L)

            // The latch is released before the reward and close callbacks, so they already see the
            // ad as not being shown.
            isBeingShown = false
            // A rewarded ad watched to the end earns its reward before it closes.
            if (adType == AdType.REWARDED) {
                globalListener?.onAdRewarded(currentAdInfo)
                showListener?.onAdRewarded(currentAdInfo)
            }
            globalListener?.onAdClosed(currentAdInfo)

            showListener?.onAdClosed(currentAdInfo)
            showListener = null
        }
    }

    /**
     * Reads 0.0 until a load has stored ad info.
     */
    override val revenue: Double get() = adInfo?.revenue ?: 0.0

    override fun show(showListener: IWildFullScreenAdListener, adUnitId: String, activity: Activity) {
        this.showListener = showListener
        scope.launch { showInternal(adUnitId) }
    }

    override fun removeListener() {
        globalListener = null
    }

    /**
     * Bid floors are ignored.
     */
    override fun setBidFloor(bidFloor: Double, secondaryFloor: Double) {}

    /**
     * Later load and show steps read the new config, each at the point where it checks it.
     */
    fun updateConfig(config: WildAdUnitConfig) {
        this.config = config
    }

}
