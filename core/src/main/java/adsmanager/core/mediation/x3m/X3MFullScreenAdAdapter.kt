/*
 * Base for full-screen ad adapters that turns callback-driven SDK loading into a suspending load.
 * load stores the Continuation and calls the subclass's loadInternal, and the subclass routes SDK
 * callbacks into the protected on* methods, which resume that continuation once and clear the
 * loading flag. show stores a per-show listener and calls showInternal, and display, click, reward
 * and close events go to both the global and the per-show listener. The per-show listener is
 * dropped after a close or a display failure.
 */
package adsmanager.core.mediation.x3m

import adsmanager.core.api.AdError
import adsmanager.core.api.AdNetwork
import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildFullScreenAdListener
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.utils.AdResult

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal abstract class X3MFullScreenAdAdapter(
    override val adUnitConfig: AdUnitConfig,
    override val adType: AdType
) : IWildFullScreenAd {

    /**
     * Set by compareAndSet in load so only one load is pending at a time; cleared by both load
     * outcomes.
     */
    private val isLoadingAtomic = AtomicBoolean(false)

    final override val isLoading: Boolean
        get() = isLoadingAtomic.get()

    override var isBeingShown: Boolean = false

    override var adInfo: WildAdInfo? = null
        protected set

    override val revenue: Double
        get() = adInfo?.revenue ?: 0.0

    /**
     * The global listener also gets onAdLoaded; showListener only gets events for the show it was
     * passed to.
     */
    var globalListener: IWildFullScreenAdListener? = null
    var showListener: IWildFullScreenAdListener? = null

    /**
     * Non-null only while a load is pending. It is cleared before resuming, because resuming a
     * Continuation twice throws IllegalStateException.
     */
    var loadContinuation: Continuation<AdResult<WildAdInfo>>? = null

    abstract fun loadInternal()

    abstract fun showInternal(placementId: String, activity: Activity)

    override fun setListener(listener: IWildFullScreenAdListener) {
        globalListener = listener
    }

    override fun removeListener() {
        globalListener = null
    }

    override fun setBidFloor(ecpmBase: Double, bidFloor: Double) {
    }

    override suspend fun load(): AdResult<WildAdInfo> = suspendCoroutine { continuation ->
        if (!isLoadingAtomic.compareAndSet(false, true)) {
            continuation.resume(AdResult.failure(AdError.LoadCanceled()))
            return@suspendCoroutine
        }

        // Stored before loadInternal so a callback fired during that call already finds it.
        loadContinuation = continuation
        loadInternal()
    }

    override fun show(
        listener: IWildFullScreenAdListener,
        placementId: String,
        activity: Activity
    ) {
        showListener = listener
        // Set before showInternal and reset by onAdDisplayFailed or onAdClosed.
        isBeingShown = true
        showInternal(placementId, activity)
    }

    // Callbacks for subclasses to use

    protected fun onAdLoaded(loadResult: LoadResult) {
        val adInfo = loadResult.getWildAdInfo(adType, adUnitConfig.adUnitId)
            ?: createDefaultAdInfo()

        this.adInfo = adInfo
        // Cleared before resuming so that a load() issued after the caller resumes is not rejected
        // as overlapping.
        isLoadingAtomic.set(false)
        val continuation = loadContinuation
        loadContinuation = null
        continuation?.resume(AdResult.success(adInfo))
        // The global listener hears of the load only after the suspended caller has been resumed;
        // on failure it is not told at all.
        globalListener?.onAdLoaded(adInfo)
    }

    protected fun onAdLoadFailed(error: LoadError) {
        val adError = error.toAdError()
        isLoadingAtomic.set(false)
        val continuation = loadContinuation
        loadContinuation = null
        continuation?.resume(AdResult.failure(adError))
    }

    protected fun onAdDisplayed(impressionData: ImpressionData?) {
        isBeingShown = true
        // Impression revenue replaces the load-time ecpm estimate, and a null impressionData keeps
        // the earlier info.
        this.adInfo = impressionData?.getWildAdInfo(adType, adUnitConfig.adUnitId) ?: adInfo
        val currentAdInfo = adInfo ?: createDefaultAdInfo()

        globalListener?.onAdDisplayed(currentAdInfo, false)
        showListener?.onAdDisplayed(currentAdInfo, false)
    }

    protected fun onAdDisplayFailed(error: ShowError) {
        isBeingShown = false
        val adError = error.toAdError()
        val currentAdInfo = adInfo ?: createDefaultAdInfo()

        globalListener?.onAdDisplayFailed(adError, currentAdInfo)
        showListener?.onAdDisplayFailed(adError, currentAdInfo)
        // Dropped so events from a later show do not reach the listener of this one.
        showListener = null
    }

    protected fun onAdClicked() {
        val currentAdInfo = adInfo ?: createDefaultAdInfo()
        globalListener?.onAdClicked(currentAdInfo)
        showListener?.onAdClicked(currentAdInfo)
    }

    protected fun onAdRewarded() {
        val currentAdInfo = adInfo ?: createDefaultAdInfo()
        globalListener?.onAdRewarded(currentAdInfo)
        showListener?.onAdRewarded(currentAdInfo)
    }

    protected fun onAdClosed() {
        isBeingShown = false
        val currentAdInfo = adInfo ?: createDefaultAdInfo()

        globalListener?.onAdClosed(currentAdInfo)
        showListener?.onAdClosed(currentAdInfo)
        // Dropped after close for the same reason as after a display failure, while globalListener
        // stays in place.
        showListener = null
    }

    /**
     * Zero revenue and UNKNOWN network mark info that has no SDK data behind it.
     */
    private fun createDefaultAdInfo() = WildAdInfo(
        mediationId = MediationId.X3M,
        adNetworkName = "",
        adNetwork = AdNetwork.UNKNOWN,
        revenue = 0.0,
        precision = "",
        adUnitId = adUnitConfig.adUnitId,
        internalParams = emptyMap(),
        adType = adType,
    )
}
