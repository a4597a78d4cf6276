/*
 * Holds a partial banner placement setup in which any field may be absent, and merges it onto a
 * complete BannerPlacementConfig. The single method, toConfig, fills each missing field from
 * caller-supplied defaults.
 */
package adsmanager.core.configuration

import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.api.BannerSpanFamily
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so when deserializing, a key left out of the payload becomes
 * null, which toConfig reads as "inherit the default".
 */
@Serializable
public data class NullableBannerPlacementConfig(
    public val enabled: Boolean? = null,
    public val enableAutomaticDisplay: Boolean? = null,
    public val automaticPosition: BannerAutoPosition? = null,
    public val enabledOnFirstSession: Boolean? = null,
    public val enabledForPayingUser: Boolean? = null,
    public val avoidTappableInsets: Boolean? = null,
    public val sideBannerEdgeGap: Double? = null,
    public val bannerEdgeGap: Double? = null,
    public val bannerHeightDp: Double? = null,
    public val cornerWidthCapFraction: Double? = null,
    public val fullEdgeSpanFamily: BannerSpanFamily? = null,
    public val pauseAutoRefreshDuringFullScreenAds: Boolean? = null,
) {

    /**
     * Each field uses its own value when it is not null and falls back to defaults otherwise, so
     * false or 0.0 still override. For example, enabled = false with defaults.enabled = true
     * yields false. adaptiveBanner has no counterpart here and always comes from defaults.
     */
    public fun toConfig(defaults: BannerPlacementConfig): BannerPlacementConfig =
        BannerPlacementConfig(
            enabled = enabled ?: defaults.enabled,
            enableAutomaticDisplay = enableAutomaticDisplay ?: defaults.enableAutomaticDisplay,
            automaticPosition = automaticPosition ?: defaults.automaticPosition,
            enabledOnFirstSession = enabledOnFirstSession ?: defaults.enabledOnFirstSession,
            enabledForPayingUser = enabledForPayingUser ?: defaults.enabledForPayingUser,
            avoidTappableInsets = avoidTappableInsets ?: defaults.avoidTappableInsets,
            sideBannerEdgeGap = sideBannerEdgeGap ?: defaults.sideBannerEdgeGap,
            bannerEdgeGap = bannerEdgeGap ?: defaults.bannerEdgeGap,
            bannerHeightDp = bannerHeightDp ?: defaults.bannerHeightDp,
            cornerWidthCapFraction = cornerWidthCapFraction ?: defaults.cornerWidthCapFraction,
            fullEdgeSpanFamily = fullEdgeSpanFamily ?: defaults.fullEdgeSpanFamily,
            pauseAutoRefreshDuringFullScreenAds = pauseAutoRefreshDuringFullScreenAds
                ?: defaults.pauseAutoRefreshDuringFullScreenAds,
            adaptiveBanner = defaults.adaptiveBanner,
        )
}
