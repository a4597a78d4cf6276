/*
 * Records one auction request for a cache and turns it into an auctionRequest AnalyticsEvent whose
 * flat map holds the ids, waterfall size and type, execution source, failing providers and
 * segment.
 */
package com.brirarix.libs.ads.core.domain.events

import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsEvent
import com.brirarix.libs.ads.core.domain.analytics.EventType
import com.brirarix.libs.ads.core.domain.analytics.Trackeable
import com.brirarix.libs.ads.core.domain.configuration.Segment
import com.brirarix.libs.ads.core.domain.waterfalls.CacheExecutionSource
import com.brirarix.libs.ads.core.infrastructure.json.GsonProvider

/**
 * failingProviders defaults to an empty set, so callers with no failures can omit it.
 */
data class AuctionRequestEvent(
    val routineId: String,
    val adType: AdType,
    val trackingId: String,
    val cacheId: String,
    val waterfallSize: Int,
    val waterfallType: WaterfallType,
    val source: CacheExecutionSource,
    val failingProviders: Set<String> = setOf(),
    val segment: Segment
) : Trackeable {

    /**
     * source is sent by enum name, and Gson writes failingProviders as a JSON array string, e.g.
     * setOf("admob") becomes ["admob"] and the default empty set becomes []; segment tags arrive
     * already as JSON from getTagAsJson.
     */
    override fun toAnalytics() =
        AnalyticsEvent(
            EventType.auctionRequest,
            mapOf(
                "auctionRoutineId" to routineId,
                "type" to adType.toString(),
                "trackingId" to trackingId,
                "cacheId" to cacheId,
                "waterfallSize" to waterfallSize,
                "isCrosspromoWaterfall" to waterfallType.toTrackingValue(),
                "source" to source.name,
                "failingProviders" to GsonProvider.gsonInstance.toJson(failingProviders),
                "segment_id" to segment.id,
                "segment_tags" to segment.getTagAsJson()

            )
        )

}
