/*
 * Immutable snapshot of one ad unit's loading status, pairing its State with retry counters, last
 * error codes, bid floor and eCPM values, and flags; the nullable fields can be left unset.
 */
package adsmanager.core.mediation

import adsmanager.core.api.AdType

data class AdUnitLoadStateSnapshot(
    val adUnitId: String,
    val adType: AdType,
    val state: State,
    val retryCount: Int?,
    val floorRetryCount: Int?,
    val lastRetryDelayMs: Long?,
    val retryIsPerUnit: Boolean,
    val lastErrorCode: String?,
    val lastMediationErrorCode: String?,
    val lastBidFloor: Double?,
    val lastEcpm: Double?,
    val isEnabledWithBidFloor: Boolean,
    val disableMaxAutoRetries: Boolean,
    val disableMaxB2bLoad: Boolean,
    val isReady: Boolean
) {
    enum class State {
        IDLE,
        QUEUED,
        LOADING,
        RETRYING,
        FAILED,
        READY;

        /**
         * True only for RETRYING and FAILED, so a unit that is still retrying already counts as a
         * failure.
         */
        val isFailure: Boolean
            get() = this == RETRYING || this == FAILED
    }
}
