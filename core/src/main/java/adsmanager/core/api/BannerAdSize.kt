/*
 * Pairs a banner's creative and displayed dimensions with its offset.
 */
package adsmanager.core.api

data class BannerAdSize(
    val creative: BannerDimensions,
    val displayed: BannerDimensions,
    val offset: BannerOffset,
)
