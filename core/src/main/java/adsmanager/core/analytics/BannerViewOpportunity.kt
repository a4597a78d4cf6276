/*
 * Records one banner placement opportunity; id, timestamp and type are body properties, so equals
 * ignores them and copy generates fresh ones.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdType
import java.util.UUID

data class BannerViewOpportunity(
    val placementName: String,
) {
    val id: UUID = UUID.randomUUID()
    val timestamp: Long = System.currentTimeMillis()
    val adType: AdType = AdType.BANNER
}
