package adsmanager.core.configuration

import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.BannerSpanFamily

/**
 * Configuration for banner placements.
 */
interface IBannerPlacementConfig {

    /**
     * All getters return primitives or required objects. Unlike the nullable full-screen config,
     * no boolean or double setting here can be absent.
     */
    val enabled: Boolean

    val enabledForPayingUser: Boolean

    val enabledOnFirstSession: Boolean

    val enableAutomaticDisplay: Boolean

    val automaticPosition: BannerAutoPosition

    val avoidTappableInsets: Boolean

    val pauseAutoRefreshDuringFullScreenAds: Boolean

    val fullEdgeSpanFamily: BannerSpanFamily?

    val bannerEdgeGap: Double

    val bannerHeightDp: Double

    val sideBannerEdgeGap: Double

    val cornerWidthCapFraction: Double
}
