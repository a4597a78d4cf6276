/*
 * Polls the ads manager until the placement is ready or timeoutMillis of delays have passed, then
 * invokes the callback in both cases; a timeout of zero or less calls it at once.
 */
package dorsavan.ads

import adsmanager.core.WildlifeAdsManager
import adsmanager.core.api.AdType
import kotlin.math.min

class PlacementReadyWaiter(
    val timeoutMillis: Long,
    val adsManager: WildlifeAdsManager,
    val placement: String,
    val adType: AdType,
    val callback: AdReadyCallback
) : suspend (Scope) -> Unit {
    override suspend fun invoke(scope: Scope) {
        var elapsed = 0L
        // Poll every 250 ms until the placement is ready or the timeout runs out
        while (elapsed < this.timeoutMillis) {
            if (adsManager.isPlacementReady(placement, adType)) {
                break
            }
            // The last step is shortened so the delays add up to exactly the timeout, e.g. 600 ms
            // gives 250, 250, 100, with no readiness check after the final delay.
            val step = min(250L, this.timeoutMillis - elapsed)
            elapsed += step
            ContinuationUtils.delay(step)
        }
        callback.invoke()
    }
}
