/*
 * Turns LevelPlay's callback-based rewarded and interstitial ads into the suspend-based
 * full-screen ad interface. load() marks the adapter as loading, keeps the coroutine continuation
 * and asks the subclass to start a load. The SDK's onAdLoaded or onAdLoadFailed callback then
 * resumes that continuation and clears the loading flag. Bid floor values set before a load are
 * copied onto the loaded ad info and reset after a successful load. Show callbacks go to both the
 * long-lived global listener and the per-show listener, and the per-show listener is dropped once
 * the show closes or fails.
 */
package adsmanager.core.mediation.levelplay

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildFullScreenAdListener
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.utils.AdResult
import android.app.Activity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class LevelPlayFullScreenAdAdapter(
    override val adUnitConfig: AdUnitConfig,
    override val adType: AdType,
) : LevelPlayRewardedAdListener, LevelPlayInterstitialAdListener, IWildFullScreenAd {

    /**
     * Set to true in show() before the SDK confirms display, and set back to false only on close
     * or display failure.
     */
    override var isBeingShown: Boolean = false

    final override val isLoading: Boolean
        get() = isLoadingAtomic.get()

    var globalListener: IWildFullScreenAdListener? = null

    /**
     * Allows only one load to run at a time; isLoading exposes it for reading.
     */
    private val isLoadingAtomic = AtomicBoolean(false)

    /**
     * Holds the suspended caller of load() until a load callback arrives. Callbacks null it before
     * resuming, so a second callback cannot resume the same continuation twice, which would throw.
     */
    var loadContinuation: Continuation<AdResult<WildAdInfo>>? = null

    var showListener: IWildFullScreenAdListener? = null

    override var adInfo: WildAdInfo? = null

    protected var currentlyLoadingBidFloor: Double? = null
    protected var currentlyLoadingEcpmBase: Double? = null
    /**
     * Grows across repeated setBidFloor calls until a successful load clears it; for example,
     * floors 1.0 then 1.5 give [1.0, 1.5].
     */
    protected var currentlyLoadingBidFloorHistory: MutableList<Double>? =
        null // To track increments/attempts


    override fun setListener(listener: IWildFullScreenAdListener) {
        globalListener = listener
    }

    override fun removeListener() {
        this.globalListener = null
    }

    /**
     * Stays 0.0 until an ad has loaded and adInfo is set.
     */
    override val revenue: Double get() = adInfo?.revenue ?: 0.0

    override fun setBidFloor(
        ecpmBase: Double,
        bidFloor: Double
    ) {
        currentlyLoadingEcpmBase = ecpmBase
        currentlyLoadingBidFloor = bidFloor
        if (currentlyLoadingBidFloorHistory == null) {
            currentlyLoadingBidFloorHistory = mutableListOf()
        }
        currentlyLoadingBidFloorHistory?.add(bidFloor) // Track the new floor
    }

    abstract fun loadInternal()

    override suspend fun load(): AdResult<WildAdInfo> = suspendCoroutine { continuation ->
        val canStartLoading = isLoadingAtomic.compareAndSet(false, true)
        if (!canStartLoading) {
            continuation.resume(AdResult.failure(AdError.LoadCanceled()))
            return@suspendCoroutine
        }
        // Stored before loadInternal() so that a callback fired during that call still finds it.
        loadContinuation = continuation
        loadInternal()
    }

    override fun show(
        listener: IWildFullScreenAdListener,
        placementId: String,
        activity: Activity
    ) {
        showListener = listener
        isBeingShown = true
        showInternal(placementId, activity)
    }

    abstract fun showInternal(placementId: String, activity: Activity)

    abstract override val isReady: Boolean

    // LevelPlayRewardedAdListener methods
    override fun onAdLoaded(lpAdInfo: LevelPlayAdInfo) {
        // Adds the pending bid floor data to the SDK info, so listeners see the floors that this
        // load used.
        val localAdInfo = getWildAdInfo(
            adInfo = lpAdInfo,
            adType = adType
        ).copy(
            bidFloor = currentlyLoadingBidFloor,
            ecpmBase = currentlyLoadingEcpmBase,
            bidFloorHistory = currentlyLoadingBidFloorHistory,
        )

        adInfo = localAdInfo
        val continuation = loadContinuation
        loadContinuation = null
        // Cleared before resuming, so code reacting to the result can start the next load.
        isLoadingAtomic.set(false)

        continuation?.resume(AdResult.success(localAdInfo))
        globalListener?.onAdLoaded(localAdInfo)
        // Bid floor state is cleared only on success; after a failure it remains, and the next
        // setBidFloor appends to the same history.
        currentlyLoadingBidFloorHistory = null
        currentlyLoadingEcpmBase = null
        currentlyLoadingBidFloor = null
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // 509: no fill
        val adError = if (error.errorCode == 509) {
            AdError.MediationNoFill()
        } else {
            AdError.FailedToLoad(error.errorMessage)
        }

        val continuation = loadContinuation
        loadContinuation = null
        isLoadingAtomic.set(false)
        // A failure is reported only to the load() caller and not to globalListener.
        continuation?.resume(AdResult.failure(adError))
    }

    override fun onAdDisplayed(lpAdInfo: LevelPlayAdInfo) {
        // Uses the stored adInfo, which carries the bid floor data, and converts the callback info
        // only if no ad has loaded.
        val localAdInfo = adInfo ?: getWildAdInfo(
            adInfo = lpAdInfo,
            adType = adType
        )

        isBeingShown = true

        globalListener?.onAdDisplayed(localAdInfo, false)
        showListener?.onAdDisplayed(localAdInfo, false)
    }

    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        lpAdInfo: LevelPlayAdInfo
    ) {
        val localAdInfo = adInfo ?: getWildAdInfo(
            adInfo = lpAdInfo,
            adType = adType
        )

        isBeingShown = false

        globalListener?.onAdDisplayFailed(
            AdError.AdPresentationFailed(
                error.errorMessage
            ),
            localAdInfo
        )
        showListener?.onAdDisplayFailed(
            AdError.AdPresentationFailed(
                error.errorMessage
            ),
            localAdInfo
        )
        // Dropped so that callbacks from a later show do not reach this caller.
        showListener = null
    }

    override fun onAdClicked(lpAdInfo: LevelPlayAdInfo) {
        val localAdInfo = adInfo ?: getWildAdInfo(
            adInfo = lpAdInfo,
            adType = adType
        )

        globalListener?.onAdClicked(localAdInfo)
        showListener?.onAdClicked(localAdInfo)
    }

    override fun onAdClosed(lpAdInfo: LevelPlayAdInfo) {
        val localAdInfo = adInfo ?: getWildAdInfo(
            adInfo = lpAdInfo,
            adType = adType
        )

        // The show has ended, so the per-show listener is released after being notified.
        isBeingShown = false

        globalListener?.onAdClosed(localAdInfo)
        showListener?.onAdClosed(localAdInfo)
        showListener = null
    }

    override fun onAdRewarded(
        reward: LevelPlayReward,
        adInfo: LevelPlayAdInfo
    ) {
        val localAdInfo = this.adInfo ?: getWildAdInfo(
            adInfo = adInfo,
            adType = adType
        )

        // Listeners receive only the ad info; the reward object itself is not passed on.
        globalListener?.onAdRewarded(localAdInfo)
        showListener?.onAdRewarded(localAdInfo)
    }

    override fun onAdInfoChanged(lpAdInfo: LevelPlayAdInfo) {
        // TODO: NOT IMPLEMENTED YET
    }
}
