/*
 * Runs a suspending block under a per-attempt timeout and retries failures with exponential
 * backoff, logging a warning before each wait. While the caller stays active, timed-out attempts
 * are retried without consulting the predicate. Other errors are retried only when the predicate
 * accepts them. Waits start at one second and double up to maxDelayMs, and a failure on the last
 * allowed attempt is wrapped in AllAttemptsFailed.
 */
package adsmanager.core.internal

import adsmanager.core.api.LogLevel
import adsmanager.core.utils.WildLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlin.math.min

internal class ReliableExecutor {
    sealed class ExecutionError(message: String, cause: Throwable? = null) : Exception(message, cause) {
        class AllAttemptsFailed(val lastError: Throwable) :
            ExecutionError("All retry attempts failed. Last error: ${lastError.message}", lastError)

        /**
         * A single shared instance, so it carries no details of the attempt that timed out.
         */
        object AttemptTimedOut : ExecutionError("The operation attempt timed out.")
    }

    companion object {
        /**
         * predicate gets the error and the zero-based index of the attempt that just failed, and
         * returns whether to retry.
         */
        suspend fun <T> execute(
            tag: String = "Config",
            maxAttempts: Int = Int.MAX_VALUE,
            maxDelayMs: Long = 30000,
            attemptTimeoutMs: Long = 5000,
            block: suspend () -> T,
            predicate: (Throwable?, Int) -> Boolean
        ): T {
            val initialDelayMs = 1000L
            val multiplier = 2.0
            var currentAttempt = 0
            var currentDelay = initialDelayMs
            var lastException: Throwable? = null

            while (currentAttempt < maxAttempts) {
                try {
                    // TimeoutCancellationException is a CancellationException, so this catch must
                    // stay ahead of the general one, which rethrows cancellations.
                    return withTimeout(attemptTimeoutMs) {
                        block()
                    }
                } catch (cancellationException: TimeoutCancellationException) {
                    // Only treat it as a timed-out attempt while the calling job is still active
                    val currentJob = currentCoroutineContext()[Job]
                    if (currentJob?.isActive == false) {
                        throw cancellationException
                    } else {
                        lastException = ExecutionError.AttemptTimedOut

                        // With maxAttempts = 3, a failure at index 2 is the last and ends with
                        // AllAttemptsFailed.
                        if (currentAttempt >= maxAttempts - 1) {
                            throw ExecutionError.AllAttemptsFailed(lastException)
                        }

                        currentAttempt++

                        WildLogger.INSTANCE.log(
                            "[$tag] attempt failed; retrying attempt=$currentAttempt " + "retry_in_s=${"%.2f".format(currentDelay / 1000.0)} reason=${lastException.message}",
                            LogLevel.WARNING
                        )

                        delay(currentDelay)
                        // With defaults the waits run 1000, 2000, 4000, 8000, 16000 ms, then 32000
                        // is capped to 30000.
                        currentDelay =
                            min((currentDelay * multiplier).toLong(), maxDelayMs)
                    }
                } catch (e: Throwable) {
                    // Cancellation of the caller propagates unwrapped and never counts as a failed
                    // attempt.
                    if (e is CancellationException) throw e
                    lastException = e

                    if (currentAttempt >= maxAttempts - 1) {
                        throw ExecutionError.AllAttemptsFailed(lastException)
                    }

                    if (predicate(lastException, currentAttempt)) {
                        currentAttempt++

                        val delayInSeconds = currentDelay / 1000.0
                        WildLogger.INSTANCE.log(
                            "[$tag] attempt failed; retrying attempt=$currentAttempt " + "retry_in_s=${"%.2f".format(delayInSeconds)} reason=${lastException.message}",
                            LogLevel.WARNING
                        )

                        delay(currentDelay)
                        currentDelay = min((currentDelay * multiplier).toLong(), maxDelayMs)
                    } else {
                        // Errors the predicate rejects are rethrown as they are, not wrapped.
                        throw lastException
                    }
                }
            }

            // Reached only when maxAttempts is zero or negative, because every failure at the last
            // index throws inside the loop.
            throw ExecutionError.AllAttemptsFailed(lastException ?: Exception("Unknown error"))
        }
    }
}
