/*
 * Holds a read-only record of one ad type's bid floor state: its settings, impression and cached
 * eCPM tallies, previous-session values and the resolved base eCPM.
 */
package adsmanager.core.internal

/**
 * Every field is a val, so use copy to change any value.
 */
data class BidFloorAdTypeDebug(
    val enabled: Boolean,
    val overridden: Boolean,
    val baseEcpmCalculation: String,
    val algorithm: String,
    val previousSessionFallback: String,
    val previousSessionMultiplier: Double,
    val staticFallbackEnabled: Boolean,
    val lastImpressionEcpm: Double,
    val impressionCount: Int,
    val meanImpressionEcpm: Double,
    val lastCachedEcpm: Double,
    val cachedCount: Int,
    val meanCachedEcpm: Double,
    val previousSessionShownEcpm: Double,
    val previousSessionCachedEcpm: Double,
    val resolvedBaseEcpm: Double
)
