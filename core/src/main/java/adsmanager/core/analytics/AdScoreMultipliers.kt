/*
 * Holds three Double multipliers, named creative, adNet and ecpm, as one immutable value.
 */
package adsmanager.core.analytics

internal data class AdScoreMultipliers(
    val creative: Double,
    val adNet: Double,
    val ecpm: Double,
)
