/*
 * Wraps one real-time bid as a waterfall entry and hands every ad operation to the shared
 * RealTimeBiddingProviderService. The bid's payload, media type and bid id go to the service only
 * when caching and when showing a banner. Full-screen showing and the cache check send just the ad
 * type (plus location for showing).
 */
package com.brirarix.libs.ads.core.domain

import com.brirarix.libs.ads.core.domain.auctions.BannerShowBidParams
import com.brirarix.libs.ads.core.domain.auctions.CacheBidParams
import com.brirarix.libs.ads.core.domain.auctions.RealTimeBiddingProviderService
import com.brirarix.libs.ads.core.domain.banner.Banner
import com.brirarix.libs.ads.core.domain.providers.AdCacheResult
import com.brirarix.libs.ads.core.domain.providers.AdShowEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The constructor stores auctionId, waterfallPosition and impressionPayload, but none of the
 * methods below reads them.
 */
class RealTimeBiddingWaterfallDefinition(
        val auctionId: String,
        override val providerId: String,
        override val adType: AdType,
        override val placementId: String,

        val waterfallPosition: Int,

        private val payload: String,
        private val mediaType: String,
        private val realTimeBiddingProviderService: RealTimeBiddingProviderService,
        val impressionPayload: String,
        val bidId: String
) : WaterfallDefinition {

    /**
     * Builds cache parameters from this bid's stored fields. subscribeOn makes the service's cache
     * work start on the Android main thread when subscribed, whatever thread subscribes.
     */
    override fun cache(): Single<AdCacheResult> {
        return realTimeBiddingProviderService
                .cacheBid(
                        CacheBidParams(
                                adType = this.adType,
                                placementId = this.placementId,
                                payload = this.payload,
                                mediaType = this.mediaType,
                                bidId = bidId
                        )
                )
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Neither bidId nor payload is passed here, so the service chooses the bid to show from the ad
     * type and location alone.
     */
    override fun show(location: String): Observable<AdShowEvent> {
        return realTimeBiddingProviderService
                .showBid(adType, location)
    }

    override fun showBanner(location: String, banner: Banner): Observable<AdShowEvent> {
        return realTimeBiddingProviderService.showBannerBid(
                BannerShowBidParams(
                        banner = banner,
                        placementId = placementId,
                        location = location,
                        payload = payload,
                        mediaType = mediaType,
                        bidId = bidId
                )
        )
    }

    /**
     * The check is keyed by ad type only, not by this entry's bidId.
     */
    override fun hasCache(): Boolean {
        return realTimeBiddingProviderService.hasBidCache(adType)
    }

    /**
     * Returns true for every regulation string, so no regulation filters this entry out.
     */
    override fun hasRegulationSupport(regulation: String): Boolean {
        return true
    }

    /**
     * Always true, which marks this entry as a real-time bid.
     */
    override fun isRealTimeBidding(): Boolean {
        return true
    }
}
