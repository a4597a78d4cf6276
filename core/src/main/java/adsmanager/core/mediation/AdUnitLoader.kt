/*
 * Drives the loading of one full-screen ad unit through the states IDLE, QUEUED, LOADING, READY
 * and RETRY_WAIT. Load requests enter through requestLoad, which takes the mutex and calls
 * startLoadLocked. That method checks the controller, the ad and memory, then launches
 * LoadCompletionCoroutine. A failed load or a memory skip goes to scheduleRetryLocked. It starts a
 * cooldown from retryPolicy, and RetryDueCoroutine later hands control back through
 * callbacks.onRetryDue. The actual network load is callbacks.performLoad, gated by the optional
 * semaphore. Counters and state are volatile so snapshot can read them without the lock.
 */
package adsmanager.core.mediation

import adsmanager.core.internal.Clock
import adsmanager.core.internal.LoadEvent
import adsmanager.core.internal.LoadEventListener
import adsmanager.core.internal.LoadTrigger
import adsmanager.core.internal.SystemClock
import adsmanager.core.mediation.AdUnitLoadStateSnapshot.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

class AdUnitLoader(
    val ad: IWildFullScreenAd,
    private val retryPolicy: HybridRetryPolicy,
    internal val managesInternalRetry: Boolean,
    private val scope: CoroutineScope,
    internal val callbacks: Callbacks,
    private val loadLimiter: Semaphore? = null,
    private val loadEventListener: LoadEventListener = LoadEventListener.NONE,
    private val clock: Clock = SystemClock,
) {

    /**
     * Guards state changes made by requestLoad and the methods whose names end in Locked.
     */
    internal val mutex = Mutex()

    /**
     * Volatile so the unlocked pre-check in requestLoad and snapshot see the latest value written
     * under the mutex.
     */
    @Volatile
    internal var state: AdUnitLoadState = AdUnitLoadState.IDLE

    val adUnitId: String get() = ad.adUnitConfig.adUnitId
    @Volatile
    internal var lastErrorCode: String? = null

    /**
     * Holds the running cooldown coroutine so a forced requestLoad can cancel it. In this class it
     * is only written or read under the mutex.
     */
    private var retryJob: Job? = null

    @Volatile
    internal var retryCount = 0

    @Volatile
    internal var floorRetryCount = 0

    /**
     * Set by scheduleRetryLocked to the cooldown just chosen, then consumed exactly once by the
     * next startLoadLocked.
     */
    @Volatile
    private var pendingBackoffDelayMs: Long = 0L

    @Volatile
    internal var chainStartedAtMs: Long? = null

    /**
     * Changes how snapshotState reports LOADING and IDLE.
     */
    @Volatile
    internal var lastLoadFailed = false

    @Volatile
    internal var lastRetryDelayMs = 0L

    internal fun emit(stage: String, detail: String = "") {
        loadEventListener.onLoadEvent(LoadEvent(ad.adType, adUnitId, stage, detail))
    }

    // Without a limiter the load runs directly; otherwise it holds one permit for its duration.
    suspend fun runLoad(
        trigger: LoadTrigger,
        attempt: Int,
        floorAttempt: Int,
        retryLimit: Int,
        loadTimeoutMs: Long,
        isFloorRetry: Boolean,
    ): LoadOutcome {
        // With no limiter, the elvis returns straight from the function. A chain start that was
        // never recorded is passed as 0.
        val limiter = loadLimiter
            ?: return callbacks.performLoad(
                ad,
                trigger,
                attempt,
                floorAttempt,
                retryLimit,
                loadTimeoutMs,
                isFloorRetry,
                chainStartedAtMs ?: 0L,
            )
        // Suspends until a permit is free, so at most the semaphore's permit count of loads
        // sharing it run at once.
        limiter.acquire()
        try {
            return callbacks.performLoad(
                ad,
                trigger,
                attempt,
                floorAttempt,
                retryLimit,
                loadTimeoutMs,
                isFloorRetry,
                chainStartedAtMs ?: 0L,
            )
        } finally {
            // Runs on failure or cancellation too, so a thrown load never leaks a permit.
            limiter.release()
        }
    }

    /**
     * Expects mutex to be held. The cooldown uses the current retryCount; when it elapses, a unit
     * still waiting goes IDLE and, unless the controller was stopped, onRetryDue decides whether to
     * load.
     */
    internal fun scheduleRetryLocked(hardFailure: Boolean) {
        state = AdUnitLoadState.RETRY_WAIT
        // retryCount is not changed here; callers bump it first, as the memory-skip path does.
        val cooldownMs = retryPolicy.nextCooldownMs(retryCount, hardFailure)
        lastRetryDelayMs = cooldownMs
        pendingBackoffDelayMs = cooldownMs
        val retries = retryCount
        val code = lastErrorCode
        emit("retry-scheduled", "in ${cooldownMs}ms retry=$retries error=${code ?: "-"}")
        retryJob = scope.launch { RetryDueCoroutine(cooldownMs, this@AdUnitLoader)() }
    }

    fun startLoadLocked(trigger: LoadTrigger, immediate: Boolean) {
        // Read and cleared before the guards, so any early return also discards the pending
        // backoff.
        val backoffDelayMs = pendingBackoffDelayMs
        pendingBackoffDelayMs = 0L
        // A stopped controller or an ad on screen leaves the unit IDLE with no retry scheduled.
        if (callbacks.isControllerStopped() || callbacks.isAnyAdBeingShown()) {
            state = AdUnitLoadState.IDLE
            return
        }
        // A unit that already holds an ad reports success at once without loading again.
        if (ad.isReady) {
            state = AdUnitLoadState.READY
            callbacks.onUnitLoadCompleted(this, true)
            return
        }
        if (ad.isBeingShown || ad.isLoading) {
            state = AdUnitLoadState.IDLE
            return
        }
        if (callbacks.isMemoryLimited()) {
            callbacks.reportMemorySkip(adUnitId, retryCount)
            // Example: with retryCount 2, the skip is reported with 2, and the cooldown is then
            // computed for 3.
            retryCount++
            scheduleRetryLocked(false)
            return
        }
        // QUEUED is set while still under the lock, before the coroutine runs.
        state = AdUnitLoadState.QUEUED
        scope.launch {
            // Set inside the coroutine, so it only shows once the coroutine actually starts.
            state = AdUnitLoadState.LOADING
            // The load's outcome settles the state: READY, or a scheduled retry after a failure.
            LoadCompletionCoroutine(this@AdUnitLoader, trigger, retryCount, backoffDelayMs, immediate)()
        }
    }

    fun requestLoad(trigger: LoadTrigger, immediate: Boolean = false, force: Boolean = false) {
        // Cheap check without the lock that skips launching a coroutine in the common busy case.
        // RETRY_WAIT blocks the request unless force is set.
        if (state.isLoadPending() ||
            (state == AdUnitLoadState.RETRY_WAIT && !force)
        ) {
            return
        }
        scope.launch {
            mutex.withLock {
                // Repeated under the mutex because the state may have changed between the first
                // check and taking the lock.
                if (state.isLoadPending() ||
                    (state == AdUnitLoadState.RETRY_WAIT && !force)
                ) {
                    return@withLock
                }
                if (force) {
                    // Stops the pending cooldown, so it cannot start a second load after this
                    // forced one.
                    retryJob?.cancel()
                }
                startLoadLocked(trigger, immediate)
            }
        }
    }

    /**
     * Each field is read on its own without the mutex, so the values can come from slightly
     * different moments.
     */
    fun snapshot(): AdUnitLoadStateSnapshot = AdUnitLoadStateSnapshot(
        adUnitId = adUnitId,
        adType = ad.adType,
        state = snapshotState(),
        retryCount = retryCount,
        floorRetryCount = floorRetryCount,
        lastRetryDelayMs = lastRetryDelayMs.takeIf { it > 0L },
        retryIsPerUnit = true,
        lastErrorCode = lastErrorCode,
        lastMediationErrorCode = ad.lastLoadError?.mediationCode,
        lastBidFloor = ad.currentBidFloor,
        lastEcpm = ad.adInfo?.ecpm,
        isEnabledWithBidFloor = ad.adUnitConfig.isEnabledWithBidFloor,
        disableMaxAutoRetries = ad.autoRetriesDisabled,
        disableMaxB2bLoad = ad.b2bLoadDisabled,
        isReady = ad.isReady,
    )

    private fun snapshotState(): State = when (state) {
        AdUnitLoadState.READY -> State.READY
        AdUnitLoadState.RETRY_WAIT -> State.RETRYING
        AdUnitLoadState.QUEUED -> State.QUEUED
        // A load that follows a failure is shown as RETRYING. An idle unit whose last load failed
        // is shown as FAILED.
        AdUnitLoadState.LOADING -> if (lastLoadFailed) State.RETRYING else State.LOADING
        AdUnitLoadState.IDLE -> if (lastLoadFailed) State.FAILED else State.IDLE
    }

    fun onShowFinished() {
        // Only the regular retry count is reset; floorRetryCount keeps its value.
        retryCount = 0
    }

    fun onStop() {
    }

    /**
     * Hooks the loader relies on for controller-wide conditions, completion and retry hand-off,
     * and the load itself.
     */
    interface Callbacks {
        fun isControllerStopped(): Boolean
        fun isAnyAdBeingShown(): Boolean
        fun isMemoryLimited(): Boolean
        fun reportMemorySkip(adUnitId: String, skippedRetryCount: Int)
        fun onUnitLoadCompleted(loader: AdUnitLoader, loaded: Boolean)
        fun onRetryDue(loader: AdUnitLoader)
        suspend fun performLoad(
            ad: IWildFullScreenAd,
            trigger: LoadTrigger,
            attemptId: Int,
            floorAttempt: Int,
            retryAttempt: Int,
            loadTimeoutMs: Long,
            isFloorRetry: Boolean,
            chainStartedAtMs: Long,
        ): LoadOutcome
    }
}
