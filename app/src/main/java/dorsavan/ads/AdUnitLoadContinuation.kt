/*
 * Wraps one ad unit id so that invoking it asks the controller to load only that unit.
 */
package dorsavan.ads

import adsmanager.core.mediation.WildFullScreenAdCacheController

class AdUnitLoadContinuation(
    private val controller: WildFullScreenAdCacheController,
    private val adUnitId: String,
) {
    suspend operator fun invoke() {
        controller.loadSpecificAdUnit(adUnitId)
    }
}
