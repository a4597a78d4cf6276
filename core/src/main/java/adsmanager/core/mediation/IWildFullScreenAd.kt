package adsmanager.core.mediation

import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.mediation.aps.ApsBidOutcome
import adsmanager.core.utils.AdResult
import android.app.Activity

interface IWildFullScreenAd {

    val adType: AdType

    val adUnitConfig: AdUnitConfig
    val isLoading: Boolean

    val adInfo: WildAdInfo?

    var isBeingShown: Boolean
    /**
     * The load coordinator treats an ad with isReady set as ready whatever its loader state.
     */
    val isReady: Boolean

    // Bid floor of the current ad, taken from adInfo.
    val currentBidFloor: Double?
        get() = adInfo?.bidFloor

    /**
     * APS bid outcome of the last load, or null when none is available.
     */
    val lastApsBidOutcome: ApsBidOutcome?
        get() = null

    /**
     * Last load error, or null when none is available.
     */
    val lastLoadError: AdError?
        get() = null

    /**
     * Both flags default to false unless an implementation overrides them.
     */
    val autoRetriesDisabled: Boolean
        get() = false
    val b2bLoadDisabled: Boolean
        get() = false

    fun setListener(listener: IWildFullScreenAdListener)
    fun removeListener()
    fun show(listener: IWildFullScreenAdListener, adUnitId: String, activity: Activity)
    fun setBidFloor(bidFloor: Double, initialBidGap: Double)

    val revenue: Double

    /** Sets the bid ceiling; no-op by default. */
    fun setBidCeiling(bidCeiling: Double?) {}

    suspend fun load(): AdResult<WildAdInfo>

    /**
     * By default this does nothing and returns false.
     */
    fun simulateExpiredReload(scheduleFeedbackCallbacks: Boolean = false): Boolean = false
}
