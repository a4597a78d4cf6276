/*
 * Describes one chance to show an ad and turns it into a viewOpportunity analytics event. The
 * event records how far the waterfall was walked, which cache and cached providers were involved,
 * and the user segment. toAnalytics flattens these fields into a key-value map. The waterfall type
 * and provider list go through toTrackingValue first.
 */
package com.brirarix.libs.ads.core.domain.events

import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsEvent
import com.brirarix.libs.ads.core.domain.analytics.EventType
import com.brirarix.libs.ads.core.domain.analytics.Trackeable
import com.brirarix.libs.ads.core.domain.banner.RefreshBannerStatus
import com.brirarix.libs.ads.core.domain.configuration.Segment
import com.brirarix.libs.ads.core.domain.waterfalls.CachedProvider
import com.brirarix.libs.ads.core.domain.waterfalls.toTrackingValue

/**
 * rotationCount defaults to 0. refreshBannerStatus has no default, so every caller must pass it,
 * even as null.
 */
data class DisplayOpportunityEvent(val adType: AdType,
                                   val opportunityId: String,
                                   val trackingId: String?,
                                   val location: String,
                                   val waterfallSize: Int,
                                   val lastVisitedPositionInWaterfall: Int,
                                   val cacheId: String,
                                   val waterfallType: WaterfallType,
                                   val cachedProviders: List<CachedProvider>,
                                   val auctionRoutineId: String?,
                                   val rotationCount: Int = 0,
                                   val refreshBannerStatus: RefreshBannerStatus?,
                                   val segment: Segment) : Trackeable {
  override fun toAnalytics(): AnalyticsEvent {
    // A null trackingId is sent as an empty string, so the trackingId key is always present. The
    // map is mutable so that optional keys can be added below.
    val data = mutableMapOf(
      "type" to adType.toString(),
      "opportunityId" to opportunityId,
      "trackingId" to (trackingId ?: ""),
      "placement" to location,
      "waterfallSize" to waterfallSize,
      "lastVisitedPositionInWaterfall" to lastVisitedPositionInWaterfall,
      "cacheId" to cacheId,
      "isCrosspromoWaterfall" to waterfallType.toTrackingValue(),
      "cachedProviders" to cachedProviders.toTrackingValue(),
      "rotationCount" to rotationCount,
      "segment_id" to segment.id,
      "segment_tags" to segment.tagAsJson
    )

    // These two keys are left out entirely when their values are null, unlike trackingId, so a
    // consumer must handle them being absent.
    refreshBannerStatus?.let { data["bannerPreloadRoutineStatus"] = it.toString() }
    auctionRoutineId?.let { data["auctionRoutineId"] = it }

    // The event type is fixed, so every instance of this class reports as viewOpportunity whatever
    // its adType.
    return AnalyticsEvent(EventType.viewOpportunity, data)
  }
}
