/*
 * Pairs an optional region and a global last eCPM with per-ad-type debug entries.
 */
package adsmanager.core.internal

import adsmanager.core.api.AdType

data class BidFloorDebugSnapshot(
    val region: String?,
    val globalLastImpressionEcpm: Double,
    val perAdType: Map<AdType, BidFloorAdTypeDebug>
)
