/*
 * Holds one load's result: failure flags, bid floor and eCPM values, error code and preserve flag.
 */
package adsmanager.core.mediation

data class LoadOutcome(
    val hasFailure: Boolean,
    val isConnectionError: Boolean,
    val hasBidFloor: Boolean,
    val bidFloor: Double? = null,
    val ecpmBase: Double? = null,
    val errorCode: String? = null,
    val preserveBidFloor: Boolean = false,
)
