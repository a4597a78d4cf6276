/*
 * Defines banner refresh states: each state handles a swap or a cache attempt for a banner and
 * returns a RefreshBannerStatus for the caller to hold next.
 */
package com.brirarix.libs.ads.core.domain.banner

import com.brirarix.libs.ads.core.domain.BannerPreloadTransaction
import com.brirarix.libs.ads.core.infrastructure.log.Logger
import com.brirarix.libs.ads.core.infrastructure.log.LoggingPackage

internal sealed class RefreshBannerStatus{
    /**
     * Logger bound to the concrete state instance under DISPLAY, and shared with subclasses.
     */
    protected var log: Logger = Logger(this, LoggingPackage.DISPLAY)

    abstract fun tryToPerformSwap(bannerRotationService: BannerRotationService, banner: Banner, bannerPreloadTransaction: BannerPreloadTransaction, bannerEvent: BannerRotationEvent): RefreshBannerStatus

    abstract fun tryToPerformCache(bannerRotationService: BannerRotationService, banner: Banner, bannerPreloadTransaction: BannerPreloadTransaction, bannerEvent: BannerRotationEvent, count: Int): RefreshBannerStatus

}
