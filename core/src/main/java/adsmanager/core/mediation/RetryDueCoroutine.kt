package adsmanager.core.mediation

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

/** Fires after the retry backoff: claims `RETRY_WAIT` back to idle and emits
 * `onRetryDue` for the controller to re-run the pipeline. */
internal class RetryDueCoroutine(
    private val delayMillis: Long,
    private val loader: AdUnitLoader,
) {
    suspend operator fun invoke() {
        // Waits without the lock; a state change during the wait makes the re-check below drop
        // this retry.
        delay(delayMillis)
        val due = loader.mutex.withLock {
            // Re-check under the lock: only a unit STILL
            // waiting may re-enter the pipeline.
            if (loader.state == AdUnitLoadState.RETRY_WAIT) {
                loader.state = AdUnitLoadState.IDLE
                !loader.callbacks.isControllerStopped()
            } else {
                false
            }
        }
        if (due) {
            // Called outside the lock so the controller can take the mutex again.
            loader.callbacks.onRetryDue(loader)
        }
    }
}
