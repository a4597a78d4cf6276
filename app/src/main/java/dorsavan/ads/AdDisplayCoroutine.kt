package dorsavan.ads

import adsmanager.core.analytics.AdOpportunityParams
import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.IAdsDelegate

/**
 * Asks the delegate whether the ad may be displayed; reports the blocking error, or calls [onPass].
 */
suspend fun runAdDisplay(
    delegate: IAdsDelegate,
    adType: AdType,
    placement: String,
    onFailure: (AdError, AdOpportunityParams) -> Unit,
    impressionParams: AdOpportunityParams,
    onPass: () -> Unit,
) {
    // A non-null result from the delegate is the error that blocks display; null lets the ad be
    // shown.
    val blocked = delegate.evaluateDisplayAttempt(adType, placement)
    if (blocked != null) {
        onFailure(blocked, impressionParams)
    } else {
        onPass()
    }
}
