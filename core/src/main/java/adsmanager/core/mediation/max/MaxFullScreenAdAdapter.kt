package adsmanager.core.mediation.max

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.ImpressionTriggerConfig
import adsmanager.core.internal.DelayedRunner
import adsmanager.core.internal.MainThreadDelayedRunner
import adsmanager.core.mediation.ExpiredAdReload
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildFullScreenAdListener
import adsmanager.core.mediation.ImpressionTrigger
import adsmanager.core.mediation.ShowLatchHolder
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.aps.ApsBidOutcome
import adsmanager.core.mediation.aps.ApsController
import adsmanager.core.utils.AdResult
import adsmanager.core.utils.WildLogger

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdExpirationListener
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Shared base for the MAX full-screen ad adapters.
 *
 * Each concrete subclass supplies only:
 *  - [loadInternal]: the SDK load, whose outcome arrives through
 *    [onAdLoaded]/[onAdLoadFailed];
 *  - [showInternal]: the SDK show call;
 *  - [isSdkAdReady]: the SDK's own readiness state;
 *  - [pushStopRetries]: stopping the SDK's automatic retries;
 *  - [maxHoldsAd]: whether the SDK still holds a loaded ad.
 */
internal abstract class MaxFullScreenAdAdapter(
    override val adUnitConfig: AdUnitConfig,
    override val adType: AdType,
    private val apsController: ApsController? = null,
    private val impressionTriggerConfig: ImpressionTriggerConfig = ImpressionTriggerConfig(),
    private val delayedRunner: DelayedRunner = MainThreadDelayedRunner.INSTANCE,
    private val observeExpiredAdReload: Boolean = false,
    private val handleExpiredAdReload: Boolean = false,
) : IWildFullScreenAd, MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdExpirationListener {
    var globalListener: IWildFullScreenAdListener? = null
    var showListener: IWildFullScreenAdListener? = null
    var loadContinuation: Continuation<AdResult<WildAdInfo>>? = null

    /** Tracks whether this ad unit is currently on screen. */
    private val showLatch = ShowLatchHolder()

    private val isLoadingAtomic = AtomicBoolean(false)
    private val impressionTrigger = ImpressionTrigger(impressionTriggerConfig, delayedRunner)

    /** Revenue of the current ad, or 0.0 when there is none. */
    override val revenue: Double get() = adInfo?.revenue ?: 0.0
    override var adInfo: WildAdInfo? = null

    /** Bid floor data for the load in progress; attached to the loaded ad and then cleared. */
    var currentlyLoadingBidFloor: Double? = null
    var currentlyLoadingEcpmBase: Double? = null
    var currentlyLoadingBidFloorHistory: MutableList<Double>? = null

    /**
     * The floor of a load in progress wins over the loaded ad's floor.
     */
    override val currentBidFloor: Double? get() = currentlyLoadingBidFloor ?: adInfo?.bidFloor

    override var b2bLoadDisabled: Boolean = false

    /** Outcome of the most recent APS pre-bid. */
    @Volatile
    override var lastApsBidOutcome: ApsBidOutcome? = null

    /** Error of the most recent load; canceled loads don't overwrite it. */
    override var lastLoadError: AdError? = null

    @Volatile
    private var autoRetriesDisabledState: Boolean = false
    override val autoRetriesDisabled: Boolean get() = autoRetriesDisabledState

    /**
     * Starts the SDK load through [loadInternal] and suspends until the SDK load
     * callback resumes [loadContinuation]. A load started while another one is
     * running fails with [AdError.LoadCanceled].
     */
    override suspend fun load(): AdResult<WildAdInfo> =
        suspendCoroutine<AdResult<WildAdInfo>> { continuation ->
            if (!isLoadingAtomic.compareAndSet(false, true)) {
                // The running load keeps its continuation; only this second caller fails.
                continuation.resume(
                    AdResult.failure(AdError.LoadCanceled()),
                )
                return@suspendCoroutine
            }

            // Stored before loadInternal so that a load callback fired synchronously from inside
            // it still finds the continuation.
            loadContinuation = continuation
            loadInternal()
        }.also {
            val error = it.exceptionOrNull()
            // A success leaves a null error here, so it clears lastLoadError; a rejected
            // concurrent load leaves the running load's error untouched.
            if (error !is AdError.LoadCanceled) lastLoadError = error
        }

    final override val isLoading: Boolean get() = isLoadingAtomic.get()

    /** Never ready while a load is running; otherwise the SDK decides. */
    final override val isReady: Boolean get() {
        // False during a load even when the SDK still holds an earlier ad.
        if (isLoading) return false
        return isSdkAdReady()
    }

    /** The SDK's own readiness state. */
    abstract fun isSdkAdReady(): Boolean

    /**
     * Runs the APS pre-bid when a controller is set, attaches the bid through
     * [attachTarget] and then calls [proceed]. Without a controller no outcome
     * is recorded and [proceed] runs right away.
     */
    fun loadWithApsPreBid(attachTarget: (String, Any?) -> Unit, proceed: () -> Unit) {
        val controller = apsController
        if (controller == null) {
            // Cleared so an outcome from an earlier load isn't reported for this one.
            lastApsBidOutcome = null
            proceed()
            return
        }
        controller.preBid(adType) { bid, outcome ->
            lastApsBidOutcome = outcome
            MaxApsAttach.INSTANCE.apply(bid, attachTarget)
            // Runs from the preBid callback, so the load, and any suspended load(), waits for the
            // controller to answer.
            proceed()
        }
    }

    /** The SDK-specific load call — resolves [loadContinuation] from its listener. */
    abstract fun loadInternal()

    /**
     * Marks the ad as shown, resets the impression trigger and hands off to
     * [showInternal].
     */
    override fun show(
        listener: IWildFullScreenAdListener,
        placement: String,
        activityProvider: Activity,
    ) {
        showListener = listener
        isBeingShown = true
        // Re-arms the trigger so the next claim() for this show can succeed.
        impressionTrigger.reset()
        showInternal(placement, activityProvider)
    }

    /** The SDK-specific show call. */
    abstract fun showInternal(placement: String, activity: Activity)

    override fun setListener(listener: IWildFullScreenAdListener) {
        globalListener = listener
    }

    override fun removeListener() {
        globalListener=null
    }

    override var isBeingShown: Boolean
        get() = showLatch.isShowing
        set(beingShown) {
        // The latch is keyed by ad unit id; onAdDisplayed takes it again after show() has.
        if(beingShown) showLatch.take(adUnitConfig.adUnitId)
        else showLatch.release(adUnitConfig.adUnitId)
    }


    override fun setBidFloor(toAdd: Double, winningBid: Double) {
        // Remember the floor data of this load and keep a history of every floor set.
        currentlyLoadingEcpmBase = toAdd
        currentlyLoadingBidFloor = winningBid
        // Two calls in one load, (1.0, 2.5) then (1.0, 3.0), leave bidFloor 3.0 and history [2.5,
        // 3.0].
        if (currentlyLoadingBidFloorHistory == null) currentlyLoadingBidFloorHistory = mutableListOf()
        currentlyLoadingBidFloorHistory?.add(winningBid)
    }

    /** Stops the SDK's automatic load retries. */
    abstract fun pushStopRetries()

    // --- MaxAdListener ---

    override fun onAdLoaded(ad: MaxAd) {
        val newAdInfo = MaxExtensionsKt.getWildAdInfo(ad, adType).copy(
            bidFloor = currentlyLoadingBidFloor,
            ecpmBase = currentlyLoadingEcpmBase,
            bidFloorHistory = currentlyLoadingBidFloorHistory,
        )
        adInfo = newAdInfo
        // Cleared before resuming, so code run after the resume sees isLoading false and isReady
        // left to the SDK.
        isLoadingAtomic.set(false)

        // With no waiting load() call, as after an SDK retry, the ad is still stored and the
        // global listener still notified.
        val continuation = loadContinuation
        loadContinuation = null
        continuation?.resume(AdResult.success(newAdInfo))

        globalListener?.onAdLoaded(newAdInfo)
        // Dropping the list reference makes the next setBidFloor start a fresh list instead of
        // appending to the one handed to newAdInfo.
        currentlyLoadingBidFloorHistory = null
        currentlyLoadingEcpmBase = null
        currentlyLoadingBidFloor = null
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val adapterErrors = MaxExtensionsKt.toAnalyticsParams(error.waterfall)
        val errorCode = mediationErrorCode(error)
        // 204 is MAX's no-fill code
        val err = if (error.code == 204) {
            AdError.MediationNoFill(adapterErrors, errorCode)
        } else {
            // Throws NullPointerException when the SDK error has no message.
            AdError.FailedToLoad(Objects.requireNonNull(error.message), adapterErrors, errorCode)
        }
        isLoadingAtomic.set(false)

        // Read and cleared before resuming, so a second failure callback cannot resume the same
        // continuation twice, which would throw IllegalStateException.
        val continuation = loadContinuation
        loadContinuation = null
        if (continuation != null) {
            continuation.resume(AdResult.failure(err))
        } else {
            // No load() call is waiting for this failure.
            handleUnrequestedLoadFailure(err)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        isBeingShown = true
        val usesRevenueCallback = impressionTrigger.usesRevenueCallback
        // adInfo can be null after a failed reload dropped it, so the info is rebuilt from the SDK
        // ad.
        val newAdInfo = adInfo ?: MaxExtensionsKt.getWildAdInfo(ad, adType)

        globalListener?.onAdDisplayed(newAdInfo, usesRevenueCallback)
        showListener?.onAdDisplayed(newAdInfo, usesRevenueCallback)

        // If no revenue callback claims the impression first, the deadline reports it with source
        // "display_fallback"; claim() keeps it to one per show.
        impressionTrigger.armDeadline { reportImpression(ad, "display_fallback") }
    }

    override fun onAdClicked(ad: MaxAd) {
        val newAdInfo = adInfo ?: MaxExtensionsKt.getWildAdInfo(ad, adType)

        globalListener?.onAdClicked(newAdInfo)
        showListener?.onAdClicked(newAdInfo)
    }

    override fun onAdHidden(ad: MaxAd) {
        isBeingShown = false
        // Prevents a fallback impression after the ad has closed.
        impressionTrigger.cancelDeadline()
        val newAdInfo = adInfo ?: MaxExtensionsKt.getWildAdInfo(ad, adType)

        globalListener?.onAdClosed(newAdInfo)
        showListener?.onAdClosed(newAdInfo)
        // Cleared so callbacks from a later show don't reach this show's listener.
        showListener = null
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        isBeingShown = false
        // Prevents a fallback impression for a show that never happened.
        impressionTrigger.cancelDeadline()
        val newAdInfo = adInfo ?: MaxExtensionsKt.getWildAdInfo(ad, adType)

        val adError = AdError.AdPresentationFailed(Objects.requireNonNull(error.message))
        globalListener?.onAdDisplayFailed(adError, newAdInfo)
        showListener?.onAdDisplayFailed(adError, newAdInfo)
        showListener = null
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Only counts as the impression when the trigger relies on the revenue callback.
        if (!impressionTrigger.usesRevenueCallback) return
        reportImpression(ad, "revenue")
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        val newAdInfo = adInfo ?: MaxExtensionsKt.getWildAdInfo(ad, adType)
        globalListener?.onAdRewarded(newAdInfo)
        showListener?.onAdRewarded(newAdInfo)
    }

    // --- Paid impression reporting ---

    private fun reportImpression(ad: MaxAd, source: String) {
        // Revenue data comes from the SDK ad at impression time; without stored ad info the result
        // has no bid floor data.
        val newAdInfo = adInfo
            ?.copy(
                revenue = ad.revenue,
                precision = ad.revenuePrecision,
                internalParams = MaxExtensionsKt.getInternalParams(ad),
                creativeId = ad.creativeId ?: "",
                waterfallParams = MaxExtensionsKt.toAnalyticsParams(ad.waterfall),
            )
            ?: MaxExtensionsKt.getWildAdInfo(ad, adType)
        notifyPaidImpression(newAdInfo, source)
    }

    /**
     * Delivers the paid impression only once per show, tagged with the source
     * that triggered it.
     */
    private fun notifyPaidImpression(adInfo: WildAdInfo, source: String) {
        // Returns false once this show's impression has been claimed, by either source.
        if (!impressionTrigger.claim()) return
        // Adds or overwrites the "impression_trigger" key; the other params are kept.
        val tagged = adInfo.copy(
            internalParams = adInfo.internalParams + ("impression_trigger" to source),
        )
        deliverPaidImpression(tagged)
    }

    private fun deliverPaidImpression(newAdInfo: WildAdInfo) {
        globalListener?.onAdImpressionPaid(newAdInfo)
        showListener?.onAdImpressionPaid(newAdInfo)
    }

    private fun mediationErrorCode(error: MaxError): String {
        val code = "MAX ${error.code}: ${error.message}"
        val networkErrorCode = error.mediatedNetworkErrorCode
        // A network code of 0 means none; code 204 with message m gives "MAX 204: m", and network
        // code 3 with message n appends " (net 3: n)".
        if (networkErrorCode != 0) {
            return "$code (net $networkErrorCode: ${error.mediatedNetworkErrorMessage})"
        }
        return code
    }

    // --- Mid-cycle expiration (SDK reloaded the ad under us) ---

    /** MAX replaced an expired ad with a freshly loaded one. */
    override fun onExpiredAdReloaded(oldAd: MaxAd, newAd: MaxAd) {
        handleReloadedAd(MaxExtensionsKt.getWildAdInfo(newAd, adType))
    }

    override fun simulateExpiredReload(asFailure: Boolean): Boolean {
        // Returns false and does nothing unless expired reloads are observed and an ad is loaded.
        if (!observeExpiredAdReload) return false
        val currentAdInfo = adInfo
        if(currentAdInfo == null) return false
        if(asFailure) {
            handleFailedReload(
                AdError.MediationNoFill(
                    emptyMap(), SIMULATED_RELOAD_CREATIVE_ID
                )
            )
        } else {
            handleReloadedAd(
                currentAdInfo.copy(
                    revenue = currentAdInfo.revenue * SIMULATED_RELOAD_REVENUE_FACTOR,
                    creativeId = SIMULATED_RELOAD_CREATIVE_ID,
                ),
            )
        }
        return true
    }

    /**
     * `true` while the SDK still holds a loaded ad; unrequested load failures
     * are then ignored.
     */
    abstract fun maxHoldsAd(): Boolean

    /** Handles a load failure that no [load] call is waiting for. */
    private fun handleUnrequestedLoadFailure(err: AdError) {
        // No-op when [observeExpiredAdReload] is off or there is no ad.
        if (!observeExpiredAdReload || adInfo == null) return
        // While the SDK holds an ad the failure is ignored whatever the log level; it is logged
        // only at DEBUG.
        if(maxHoldsAd()){
            val logger = WildLogger.INSTANCE
            val level = LogLevel.DEBUG
            if (logger.isLoggable(level)) {
                logger.log("[Load] unrequested load failure ignored ad_type=$adType ad_unit=${adUnitConfig.adUnitId} reason=max_holds_ad", level)
                return
            }
        } else {
            handleFailedReload(err)
        }
    }

    /**
     * Reports a failed expired-ad reload. When handling is enabled and the ad
     * is not on screen, the stale ad info is dropped and the error kept.
     */
    private fun handleFailedReload(adError: AdError) {
        val oldAdInfo = adInfo
        if(oldAdInfo==null) return
        // Unlike a filled reload, a failure drops the ad info even while a load is running; only
        // an ad on screen keeps it.
        val wasStale = !isBeingShown && handleExpiredAdReload
        if (wasStale) {
            // From here revenue reads 0.0 and currentBidFloor falls back to any in-progress floor.
            adInfo=null
            lastLoadError = adError
        }
        globalListener?.onExpiredAdReloaded(
            ExpiredAdReload.Failed(
                oldAdInfo,
                adError,
                wasStale,
            ),
        )
    }

    /**
     * Reports a reloaded expired ad, keeping the old ad's bid floor data. When
     * handling is enabled and the ad is neither on screen nor loading, the new
     * ad info replaces the old one.
     */
    private fun handleReloadedAd(newAdInfo: WildAdInfo) {
        val oldAdInfo = adInfo
        if (oldAdInfo==null) return
        // The SDK reload never passes through setBidFloor, so the old ad's floor data is carried
        // over.
        val preserved=newAdInfo.copy(
            bidFloor = oldAdInfo.bidFloor,
            ecpmBase = oldAdInfo.ecpmBase,
            bidFloorHistory = oldAdInfo.bidFloorHistory,
        )
        // While a load runs, adInfo is left for onAdLoaded to set; listeners still get the
        // reloaded info with wasStale false.
        val wasStale = !isBeingShown && !isLoading && handleExpiredAdReload
        if (wasStale) {
            adInfo=preserved
        }
        globalListener?.onExpiredAdReloaded(
            ExpiredAdReload.Filled(
                oldAdInfo,
                preserved,
                wasStale
            ),
        )
    }

    /** Stops the SDK's automatic load retries for good. */
    fun disableAutoRetries() {
        // Nothing in this class sets the flag back to false.
        autoRetriesDisabledState = true
        pushStopRetries()
    }

    override fun setBidCeiling(toAdd:Double?){
        super.setBidCeiling(toAdd)
    }

    private companion object {
        const val SIMULATED_RELOAD_REVENUE_FACTOR = 0.5
        const val SIMULATED_RELOAD_CREATIVE_ID = "simulated-expired-reload"
    }
}
