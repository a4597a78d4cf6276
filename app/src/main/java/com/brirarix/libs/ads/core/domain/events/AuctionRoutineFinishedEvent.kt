/*
 * Describes the end of one auction routine as an immutable analytics record, which toAnalytics
 * turns into an AnalyticsEvent of type auctionRoutineFinished. Its map carries the same nine keys
 * as the start event, plus cacheRoutineResult and reason, so both events share routine, cache and
 * segment identifiers.
 */
package com.brirarix.libs.ads.core.domain.events

import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsEvent
import com.brirarix.libs.ads.core.domain.analytics.EventType
import com.brirarix.libs.ads.core.domain.analytics.Trackeable
import com.brirarix.libs.ads.core.domain.configuration.Segment
import com.brirarix.libs.ads.core.domain.waterfalls.CacheExecutionSource

data class AuctionRoutineFinishedEvent(
    val routineId: String,
    val adType: AdType,
    val trackingId: String,
    val cacheId: String,
    val waterfallSize: Int,
    val waterfallType: WaterfallType,
    val source: CacheExecutionSource,
    val cacheRoutineResult: WaterfallExecutionResult,
    val segment: Segment,
    val reason: String? = null
) : Trackeable {

    /**
     * A null reason is sent as an empty string, so the "reason" key is present in every event. The
     * waterfall type is converted by toTrackingValue and stored under isCrosspromoWaterfall, and
     * the result is stored as cacheRoutineResult.result.
     */
    override fun toAnalytics() = AnalyticsEvent(
        EventType.auctionRoutineFinished,
        mapOf(
            "auctionRoutineId" to routineId,
            "type" to adType.toString(),
            "trackingId" to trackingId,
            "cacheId" to cacheId,
            "waterfallSize" to waterfallSize,
            "isCrosspromoWaterfall" to waterfallType.toTrackingValue(),
            "source" to source.name,
            "cacheRoutineResult" to cacheRoutineResult.result,
            "segment_id" to segment.id,
            "segment_tags" to segment.tagAsJson,
            "reason" to (reason ?: "")
        )
    )
}
