/*
 * Describes the start of one auction routine as an immutable analytics record, which toAnalytics
 * turns into an AnalyticsEvent of type auctionRoutineStart. The event carries nine keys and has no
 * result or reason fields.
 */
package com.brirarix.libs.ads.core.domain.events

import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsEvent
import com.brirarix.libs.ads.core.domain.analytics.EventType
import com.brirarix.libs.ads.core.domain.analytics.Trackeable
import com.brirarix.libs.ads.core.domain.configuration.Segment
import com.brirarix.libs.ads.core.domain.waterfalls.CacheExecutionSource

data class AuctionRoutineStartEvent(
    val routineId: String,
    val adType: AdType,
    val trackingId: String,
    val cacheId: String,
    val waterfallSize: Int,
    val waterfallType: WaterfallType,
    val source: CacheExecutionSource,
    val segment: Segment
) : Trackeable {

    /**
     * waterfallSize stays an Int in the map, while adType is sent as its toString() text and
     * source as its name. Segment tags go in as segment.tagAsJson, next to segment_id.
     */
    override fun toAnalytics() = AnalyticsEvent(
        EventType.auctionRoutineStart,
        mapOf(
            "auctionRoutineId" to routineId,
            "type" to adType.toString(),
            "trackingId" to trackingId,
            "cacheId" to cacheId,
            "waterfallSize" to waterfallSize,
            "isCrosspromoWaterfall" to waterfallType.toTrackingValue(),
            "source" to source.name,
            "segment_id" to segment.id,
            "segment_tags" to segment.tagAsJson
        )
    )
}
