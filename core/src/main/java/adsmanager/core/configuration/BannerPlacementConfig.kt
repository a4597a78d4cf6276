/*
 * Holds banner placement settings as an immutable, serializable value that implements
 * IBannerPlacementConfig; adaptiveBanner is its only property not required by that interface.
 */
package adsmanager.core.configuration

import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.BannerSpanFamily
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, any key missing from the input decodes to the default written here,
 * so fullEdgeSpanFamily comes back null when absent.
 */
@Serializable
data class BannerPlacementConfig(
    override val enabled: Boolean = true,
    override val enableAutomaticDisplay: Boolean = false,
    override val automaticPosition: BannerAutoPosition = BannerAutoPosition.LEFT_RIGHT,
    override val enabledOnFirstSession: Boolean = true,
    override val enabledForPayingUser: Boolean = false,
    override val avoidTappableInsets: Boolean = true,
    override val sideBannerEdgeGap: Double = 2.0,
    override val bannerEdgeGap: Double = 0.0,
    override val bannerHeightDp: Double = 0.0,
    override val cornerWidthCapFraction: Double = 1.0,
    override val fullEdgeSpanFamily: BannerSpanFamily? = null,
    override val pauseAutoRefreshDuringFullScreenAds: Boolean = false,
    val adaptiveBanner: Boolean = true,
) : IBannerPlacementConfig
