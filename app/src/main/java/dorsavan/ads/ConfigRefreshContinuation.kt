/*
 * Fetches the remote config once for the given trigger and reports the fetch and its latency to
 * analytics. It then switches the controller to the remote source and passes the config to
 * onConfigRecovered under the publish lock. Any exception is logged together with the trigger, and
 * the current config is kept.
 */
package dorsavan.ads

import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.AdsConfigController
import adsmanager.core.configuration.ConfigFetchTrigger
import adsmanager.core.configuration.ConfigSource
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.utils.WildLogger

class ConfigRefreshContinuation(
    private val controller: AdsConfigController,
    private val trigger: ConfigFetchTrigger,
) {
    suspend operator fun invoke() {
        try {
            // The latency covers only the span from here to the analytics call, which is mainly
            // the fetch.
            val sampleStart = System.currentTimeMillis()
            try {
                val config = controller.configurationManager.fetchConfig(
                    WildAdsConfig::class.java
                )
                controller.adsAnalytics.configFetch(
                    mediation = config.mediation.toString(),
                    playerId = controller.playerId,
                    source = ConfigSource.REMOTE.value,
                    trigger = trigger.value,
                    latencyMs = System.currentTimeMillis() - sampleStart,
                    success = true,
                )
                synchronized(controller.publishLock) {
                    controller.currentSource = ConfigSource.REMOTE
                    // onConfigRecovered is nullable. When no callback is set, only the source
                    // changes.
                    controller.onConfigRecovered?.invoke(config)
                }
            } catch (e: Exception) {
                WildLogger.log(
                    "[Config] refresh failed; keeping the current config trigger=${trigger.value} reason=${e.message}",
                    logLevel = LogLevel.WARNING,
                )
            }
        } finally {
            // Resetting the flag in finally means it is cleared on failure as well as on success.
            controller.isRefreshing.set(false)
        }
    }
}
