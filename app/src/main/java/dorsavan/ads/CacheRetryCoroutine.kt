/*
 * Runs one retry step for the controller's cache: unless stopped, it waits a short or backoff
 * delay, records it, then counts the retry and restarts caching.
 */
package dorsavan.ads

import adsmanager.core.mediation.WildFullScreenAdCacheController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

public class CacheRetryCoroutine(
    private val controller: WildFullScreenAdCacheController,
    private val useShortDelay: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (controller.isStopped.get()) {
            return
        }
        // The exponent is capped so the backoff shift cannot overflow.
        val retryAttempt = Math.min(controller.retryCount, 30)
        val delayMs = if (useShortDelay) {
            controller.shortDelayMs
        } else {
            // Doubles per attempt, e.g. base 500 with three retries gives 4000, capped at
            // maxDelayMs.
            Math.min(controller.baseDelayMs * (1L shl retryAttempt), controller.maxDelayMs)
        }
        controller.lastRetryDelayMs = delayMs
        delay(delayMs)
        // Rechecked because the controller may stop while waiting.
        if (!controller.isStopped.get() && scope.isActive) {
            controller.retryCount++
            controller.startLegacyCache()
        }
    }

}
