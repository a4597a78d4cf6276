/*
 * Runs one of two config recovery paths, chosen by mode. The one-shot path fetches the remote
 * config, reports the fetch to analytics, and publishes the config under the controller's publish
 * lock. The other path loops with growing waits while the controller reports degraded and asks it
 * to recover each round. A failed fetch is logged and the current source is left as it was. The
 * recovering flag is cleared whichever way the one-shot path ends.
 */
package dorsavan.ads

import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.AdsConfigController
import adsmanager.core.configuration.ConfigFetchTrigger
import adsmanager.core.configuration.ConfigSource
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.utils.WildLogger
import kotlinx.coroutines.delay

class ConfigRecoveryContinuation(
    private val mode: Int,
    private val controller: AdsConfigController,
) {

    suspend operator fun invoke() {
        // Only 0 selects the one-shot fetch. Every other value runs the retry loop.
        if (mode == 0) recoverConfig() else retryWhileDegraded()
    }

    private suspend fun recoverConfig() {
        try {
            val sampleStart = System.currentTimeMillis()
            try {
                val config = controller.configurationManager.fetchConfig(
                    WildAdsConfig::class.java
                )
                controller.adsAnalytics.configFetch(
                    mediation = config.mediation.toString(),
                    playerId = controller.playerId,
                    source = ConfigSource.REMOTE.value,
                    trigger = ConfigFetchTrigger.RECOVERY.value,
                    latencyMs = System.currentTimeMillis() - sampleStart,
                    success = true,
                )
                // The source and the callback change under publishLock, so another publisher
                // holding the same lock cannot slip in between them.
                synchronized(controller.publishLock) {
                    controller.currentSource = ConfigSource.REMOTE
                    controller.onConfigRecovered?.invoke(config)
                }
            } catch (e: Exception) {
                WildLogger.log(
                    "[Config] recovery attempt failed; staying on the disk cache reason=${e.message}",
                    logLevel = LogLevel.WARNING,
                )
            }
        } finally {
            // Because the flag is cleared in finally, it never stays set after this call, even
            // when the fetch throws.
            controller.isRecovering.set(false)
        }
    }

    // Retries with a doubling delay, capped at five minutes, until the controller is no longer degraded.
    private suspend fun retryWhileDegraded() {
        var delayMs = 30_000L
        while (controller.isDegraded()) {
            delay(delayMs)
            // Checking again after the wait skips maybeRecover if the degraded state cleared while
            // sleeping.
            if (!controller.isDegraded()) break
            controller.maybeRecover()
            // Example: the waits are 30s, 60s, 120s and 240s, then 300s on every later round.
            delayMs = (delayMs * 2)
                .coerceAtMost(300_000L)
        }
    }
}
