package adsmanager.core.mediation.wildMediation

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
import kotlinx.coroutines.Dispatchers

/**
 * Abstract base class for full-screen ad adapters following Template Method pattern.
 * Shared by the Interstitial and Rewarded adapters.
 *
 * This class encapsulates:
 * - All state management (loading, showing, callbacks)
 * - Template method for load() with proper coroutine/continuation handling
 * - Abstract methods for subclass-specific behavior
 *
 * @param adUnitConfig Unit's ad config to work with
 * @param adType Type of the full-screen ad
 * @param config Wild ad unit config
 */
abstract class WildFullScreenAdAdapter(
    override val adUnitConfig: AdUnitConfig,
    override val adType: AdType,
    var config: WildAdUnitConfig
): IWildFullScreenAd {

    private val scope = CoroutineScope(Dispatchers.Main)

    // Track if ad is being shown
    private val showLatch = ShowLatchHolder()

    // Use atomic flag to prevent race conditions in load checks
    private val isLoadingAtomic = AtomicBoolean(false)
    final override val isLoading: Boolean get() = isLoadingAtomic.get()

    override var isBeingShown: Boolean
        get() = showLatch.isShowing()
        set(shown) = applyBeingShown(shown)

    // Callbacks from unified listener model.
    // globalListener: long-lived listener, cleared by removeListener
    // showListener:   per-show client listener, cleared on close or display failure
    var globalListener: IWildFullScreenAdListener? = null
    var showListener: IWildFullScreenAdListener? = null

    // Load state
    var loadContinuation: Continuation<AdResult<WildAdInfo>>? = null

    final override var adInfo: WildAdInfo? = null
        private set
    /**
     * Reports 0.0 until an ad has loaded.
     */
    override val revenue: Double
        get() = adInfo?.revenue ?: 0.0

    final override var lastLoadError: AdError? = null
        private set

    internal var isLoaded = false

    private var mockAdId = ""

    /**
     * Check if ad is ready to be shown.
     * Subclasses implement this with their SDK's ready check.
     */
    abstract override val isReady: Boolean

    abstract fun loadInternal()

    /**
     * Load ad asynchronously.
     * Template method ensures correct coroutine/continuation management.
     *
     * @return Success with AdInfo or Failure with error
     */
    override suspend fun load(): AdResult<WildAdInfo> {
        // The caller stays suspended until onAdLoaded or onAdLoadFailed resumes the stored
        // continuation. If the subclass never calls either one, load() never returns.
        val result = suspendCoroutine<AdResult<WildAdInfo>> { cont ->
            // Atomically check and set loading state
            if (!isLoadingAtomic.compareAndSet(false, true)) {
                // A load is already in progress: cancel this request
                cont.resume(AdResult.failure(AdError.LoadCanceled()))
                return@suspendCoroutine
            }

            // The continuation is stored before loadInternal() runs. A subclass that reports its
            // result synchronously then still finds a continuation to resume.
            loadContinuation = cont
            loadInternal()
        }

        // Save error after suspendCoroutine completes (cleared on success)
        val error = result.exceptionOrNull()
        // A rejected duplicate load must not overwrite the error of the load still in flight. On
        // success the error is null, which clears any previous error.
        if (error !is AdError.LoadCanceled) {
            lastLoadError = error
        }

        return result
    }

    /**
     * Show ad to user.
     *
     * Stores [listener] in [showListener] (cleared on close or display failure),
     * marks the unit as being shown, then delegates to the subclass's [showInternal].
     */
    override fun show(listener: IWildFullScreenAdListener, placement: String, activity: Activity) {
        showListener = listener
        // The latch is taken before showInternal so the unit already counts as shown if the ad
        // displays synchronously.
        applyBeingShown(true)

        showInternal(placement, activity)
    }

    /**
     * Show ad to user.
     * Subclasses implement this with their SDK's show method.
     *
     * @param placement Ad placement identifier
     * @param activity Calling activity
     */
    abstract fun showInternal(placement: String, activity: Activity)

    override fun setListener(listener: IWildFullScreenAdListener) {
        globalListener = listener
    }

    /**
     * Detach the global listener.
     */
    override fun removeListener() {
        globalListener = null
    }

    // Bid floors are not adjusted by this adapter.
    override fun setBidFloor(bidFloor: Double, previousBidFloor: Double) {}

    // ========== Callbacks to update state ==========
    // Show-related callbacks notify both globalListener and showListener.

    /**
     * Called when ad is successfully loaded.
     */
    fun onAdLoaded(adInfo: WildAdInfo) {
        this.adInfo = adInfo

        // Atomically clear loading state
        isLoadingAtomic.set(false)

        // This is cleared before resuming so a later callback cannot resume the same
        // continuation twice, which would throw IllegalStateException, and a load started by the
        // resumed caller keeps its own continuation.
        val continuation = loadContinuation
        loadContinuation = null
        continuation?.resume(AdResult.success(adInfo))
        // The global listener hears only about successful loads. onAdLoadFailed does not notify
        // it.
        globalListener?.onAdLoaded(adInfo)
    }

    /**
     * Called when ad fails to load.
     */
    fun onAdLoadFailed(error: AdError) {
        // Atomically clear loading state
        isLoadingAtomic.set(false)

        // Resume continuation with error
        val continuation = loadContinuation
        loadContinuation = null
        continuation?.resume(AdResult.failure(error))
    }

    /**
     * Called when ad is displayed.
     */
    fun onAdDisplayed(adInfo: WildAdInfo) {
        applyBeingShown(true)

        globalListener?.onAdDisplayed(adInfo, false)
        showListener?.onAdDisplayed(adInfo, false)
    }

    private fun applyBeingShown(shown: Boolean) {
        // The latch is keyed by the ad unit id, so take and release must use the same id.
        if(shown) showLatch.take(adUnitConfig.adUnitId)
        else showLatch.release(adUnitConfig.adUnitId)
    }

    fun onAdInfoChanged(adInfo: WildAdInfo) {
        this.adInfo = adInfo
    }

    /**
     * Called when ad display fails.
     */
    fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo) {
        // The latch is released before any listener is notified.
        applyBeingShown(false)

        globalListener?.onAdDisplayFailed(error, adInfo)
        showListener?.onAdDisplayFailed(error, adInfo)

        // Drop the per-show listener.
        showListener = null
    }

    /**
     * Called when ad is closed.
     */
    fun onAdClosed(adInfo: WildAdInfo) {
        applyBeingShown(false)

        globalListener?.onAdClosed(adInfo)
        showListener?.onAdClosed(adInfo)

        // This is dropped after notifying, so a later show() with a new listener receives none of
        // this show's callbacks.
        showListener = null
    }

    /**
     * Called when ad is clicked.
     */
    fun onAdClicked(adInfo: WildAdInfo) {
        globalListener?.onAdClicked(adInfo)
        showListener?.onAdClicked(adInfo)
    }

    /**
     * Called when user earns reward (rewarded ads only).
     */
    fun onAdRewarded(adInfo: WildAdInfo) {
        globalListener?.onAdRewarded(adInfo)
        showListener?.onAdRewarded(adInfo)
    }

    /**
     * Replace the ad unit config.
     */
    fun updateConfig(newConfig: WildAdUnitConfig) {
        config = newConfig
    }

}
