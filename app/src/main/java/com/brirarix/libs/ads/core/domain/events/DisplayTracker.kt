/*
 * Turns each outcome of a display attempt into an event and publishes it on the EventBus given to
 * the constructor. Each method first writes a debug log line and then builds its event. It copies
 * trackingId, size, waterfallType() and segment from the Waterfall and forwards the caller's
 * opportunity, location, cache and auction data. Nothing is kept between calls, so the methods can
 * be called in any order. The bus and the logger are the only fields.
 */
package com.brirarix.libs.ads.core.domain.events

import com.brirarix.libs.ads.core.domain.AdType
import com.brirarix.libs.ads.core.domain.Waterfall
import com.brirarix.libs.ads.core.domain.analytics.DisplayFailedReason
import com.brirarix.libs.ads.core.domain.waterfalls.CacheContext
import com.brirarix.libs.ads.core.domain.waterfalls.CachedProvider
import com.brirarix.libs.ads.core.infrastructure.log.LogType
import com.brirarix.libs.ads.core.infrastructure.log.Logger
import com.brirarix.libs.ads.core.infrastructure.log.LoggingPackage

/**
 * Tracks display opportunities, missed opportunities and display failures
 */
internal class DisplayTracker(private val eventBus: EventBus) {

  /**
   * Log lines from this class are grouped under the DISPLAY logging package.
   */
  private val logger = Logger(this, LoggingPackage.DISPLAY)

  /**
   * Unlike the other two methods, adType comes from the caller here rather than from
   * waterfall.adType.
   */
  fun trackDisplayOpportunity(adType: AdType,
                              opportunityId: String,
                              waterfall: Waterfall,
                              location: String,
                              lastVisitedPosition: Int,
                              cacheId: String,
                              cachedProviders: List<CachedProvider>,
                              auctionRoutineId: String?) {

    logger.debug("AdShowEvent", mapOf("type" to LogType.DISPLAY, "event" to "ViewOpportunity"))

    // refreshBannerStatus is always null and rotationCount keeps its default of 0. Events from
    // this path therefore never carry bannerPreloadRoutineStatus and always report rotationCount
    // 0.
    val auctionWon = DisplayOpportunityEvent(adType,
      opportunityId,
      waterfall.trackingId,
      location,
      waterfall.size,
      lastVisitedPosition,
      cacheId,
      waterfall.waterfallType(),
      cachedProviders,
      auctionRoutineId,
      refreshBannerStatus = null,
      segment = waterfall.segment)

    eventBus.onNext(auctionWon)
  }

  fun trackMissedOpportunity(opportunityId: String,
                             location: String,
                             waterfall: Waterfall,
                             lastVisitedPositionInWaterfall: Int,
                             cacheId: String,
                             cachedProviders: List<CachedProvider>,
                             auctionRoutineId: String?) {

    logger.debug("AdShowEvent", mapOf("type" to LogType.DISPLAY, "event" to "MissedOpportunity"))

    // The arguments are positional, so their order must match MissedOpportunityEvent's constructor
    // exactly. trackingId is passed on unchanged, even when null.
    val missedOpportunity = MissedOpportunityEvent(waterfall.adType, opportunityId,
      waterfall.trackingId, location, waterfall.size, lastVisitedPositionInWaterfall, true, cacheId,
      waterfall.waterfallType(), cachedProviders, auctionRoutineId, waterfall.segment)
    eventBus.onNext(missedOpportunity)
  }

  /**
   * The last visited position and cache id are read from cacheContext instead of being passed
   * separately. The two timing values are only forwarded into the event.
   */
  fun trackDisplayFailed(reason: DisplayFailedReason,
                         waterfall: Waterfall,
                         opportunityId: String,
                         location: String,
                         cacheContext: CacheContext,
                         cachedProviders: List<CachedProvider>,
                         auctionRoutineId: String?,
                         minTimeBetweenOpportunitiesInMilliseconds: Long,
                         timeSinceLastOpportunity: Long) {
    logger.debug("AdShowEvent", mapOf("type" to LogType.DISPLAY_ERROR, "event" to "DisplayFailed"))

    // trackingId is turned into an empty string here, before the event is built, whereas the other
    // two methods pass null through. The named arguments map
    // minTimeBetweenOpportunitiesInMilliseconds to minimunInterAdsTimeInMilliseconds and
    // timeSinceLastOpportunity to timeFromLastAdAvailable, so renaming either side must keep this
    // pairing.
    val displayFailed = DisplayFailedEvent(
      adType = waterfall.adType,
      opportunityId = opportunityId,
      trackingId = waterfall.trackingId ?: "",
      location = location,
      waterfallSize = waterfall.size,
      waterfallType = waterfall.waterfallType(),
      reasonDisplayFailed = reason,
      lastVisitedPositionInWaterfall = cacheContext.theLastVisitedPosition,
      cacheId = cacheContext.identifier,
      cachedProviders = cachedProviders,
      auctionRoutineId = auctionRoutineId,
      segment = waterfall.segment,
      minimunInterAdsTimeInMilliseconds = minTimeBetweenOpportunitiesInMilliseconds,
      timeFromLastAdAvailable = timeSinceLastOpportunity)

    // This publishes on the same bus as the other two methods, so subscribers receive failures
    // mixed with opportunity events.
    eventBus.onNext(displayFailed)
  }
}
