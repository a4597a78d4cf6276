/*
 * Describes one ad display step, such as a view starting, a click, a reward or a close, together
 * with its waterfall, provider, auction and segment context. It turns that step into two outgoing
 * forms. The analytics form is a flat key-value event carrying every field. The notification form
 * is reduced to a mapped event type plus the ad type and location.
 */
package com.brirarix.libs.ads.core.domain.events

import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.analytics.AnalyticsEvent
import com.brirarix.libs.ads.core.domain.analytics.ImpressionType
import com.brirarix.libs.ads.core.domain.analytics.Trackeable
import com.brirarix.libs.ads.core.domain.banner.RefreshBannerStatus
import com.brirarix.libs.ads.core.domain.configuration.Segment
import com.brirarix.libs.ads.core.domain.providers.AdShowEventName

internal data class DisplayEvent(
    val type: AdShowEventName,
    val adType: AdType,
    val waterfallType: WaterfallType,
    val opportunityId: String,
    val trackingId: String?,
    val provider: String,
    val placementId: String,
    val waterfallPosition: Int,
    val waterfallSize: Int,
    val providerType: ProviderType,
    val location: String,
    val cacheId: String,
    val impressionType: ImpressionType,
    val duration: Long?,
    val auctionId: String?,
    val failureReason: String?,
    val refreshBannerStatus: RefreshBannerStatus?,
    val auctionRoutineId: String?,
    val segment: Segment
) : Trackeable, Notificable {
    /**
     * Fixed keys are always present, and a null trackingId is sent as an empty string.
     */
    override fun toAnalytics() = AnalyticsEvent(
        type.toTrackingEventType(),
        mutableMapOf<String, Any>(
            "type" to adType.toString(),
            "isCrosspromoWaterfall" to waterfallType.toTrackingValue(),
            "trackingId" to (trackingId ?: ""),
            "provider" to provider,
            "provider_placement_id" to placementId,
            "waterfallPosition" to waterfallPosition,
            "waterfallSize" to waterfallSize,
            "isRTB" to providerType.toTrackingValue(),
            "opportunityId" to opportunityId,
            "placement" to location,
            "cacheId" to cacheId,
            "impressionType" to impressionType.toTrackingValue(),
            "segment_id" to segment.id,
            "segment_tags" to segment.tagAsJson
        ).apply {
            // Optional fields are added only when non-null, so a missing value means an absent key
            // rather than a null entry, which the Any-typed map could not hold anyway.
            duration?.let { this["duration"] = it }
            auctionId?.let { this["auctionId"] = it }
            failureReason?.let { this["reason"] = it }
            // The status is stored as its string form under a key named differently from the
            // field.
            refreshBannerStatus?.let { this["bannerPreloadRoutineStatus"] = it.toString() }
            auctionRoutineId?.let { this["auctionRoutineId"] = it }
        }
    )
    /**
     * This `when` has no else branch, so a new AdShowEventName value stops compilation until it is
     * mapped here.
     */
    override fun toNotificationEvent() = NotificationEvent(
        type = when (type) {
            AdShowEventName.ViewStarted -> NotificationEventType.viewStart
            // ViewError and ViewRequest have no notification counterpart, and both map to
            // notValidType.
            AdShowEventName.ViewError -> NotificationEventType.notValidType
            AdShowEventName.ViewClicked -> NotificationEventType.viewClick
            AdShowEventName.VideoRewarded -> NotificationEventType.videoRewarded
            AdShowEventName.VideoNotRewarded -> NotificationEventType.videoNotRewarded
            AdShowEventName.ViewClosed -> NotificationEventType.viewClose
            AdShowEventName.ViewRequest -> NotificationEventType.notValidType
            AdShowEventName.ViewCompleted -> NotificationEventType.viewCompleted
        },
        params = NotificationEventParams(
            adType = adType,
            location = location
        )
    )
}
