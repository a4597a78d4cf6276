/*
 * Holds one ad placement's fixed settings together with a mutable daily impression count and four
 * rule flags, each of which starts as true.
 */
package adsmanager.core.api

/**
 * Because this is a data class, equals and hashCode include the mutable count and flags, so
 * changing them changes equality.
 */
data class PlacementState(
    val enabled: Boolean,
    val id: String,
    var dailyImpressionCount: Int,
    val maxImpressionsPerDay: Int,
    val maxImpressionsPerDayEnabled: Boolean,
    val adType: AdType,
    var passesPayingUserRule: Boolean = true,
    var passesFirstSessionRule: Boolean = true,
    var passesShowedAdRecentlyRule: Boolean = true,
    var passesDailyLimitRule: Boolean = true
)
