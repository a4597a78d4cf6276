package adsmanager.core.mediation

import adsmanager.core.internal.LoadTrigger
import kotlinx.coroutines.sync.withLock

/** Runs one load attempt, records its outcome, flips state READY/IDLE
 * (or schedules a retry) under the lock, then reports completion. */
internal class LoadCompletionCoroutine(
    private val loader: AdUnitLoader,
    private val trigger: LoadTrigger,
    private val maxRetries: Int,
    private val timeoutMillis: Long,
    private val phased: Boolean,
) {
    suspend operator fun invoke() {
        val r = loader.runLoad(
            trigger,
            loader.retryCount,
            loader.floorRetryCount,
            maxRetries,
            timeoutMillis,
            phased
        )
        loader.lastErrorCode = if (r.hasFailure) r.errorCode else null
        loader.lastLoadFailed = r.hasFailure
        loader.mutex.withLock {
            if (!r.hasFailure) {
                loader.state = AdUnitLoadState.READY
                loader.floorRetryCount = 0
                // The chain ends at READY: a later load starts a fresh chain.
                loader.chainStartedAtMs = null
                loader.emit("ready")
            } else {
                loader.retryCount++
                if (!r.preserveBidFloor) {
                    loader.floorRetryCount++
                }
                // Units that retry internally, or a stopped controller, end at IDLE with no
                // backoff scheduled.
                if (loader.managesInternalRetry || loader.callbacks.isControllerStopped()) {
                    loader.state = AdUnitLoadState.IDLE
                    loader.emit("idle", "failed error=${r.errorCode ?: "-"}")
                } else {
                    loader.scheduleRetryLocked(r.isConnectionError)
                }
            }
        }
        // Reported after the lock is released, once this attempt's state is settled.
        loader.callbacks.onUnitLoadCompleted(loader, !r.hasFailure)
    }
}
