/*
 * Stores a size in both dp and pixels, built from either unit using the screen density.
 */
package adsmanager.core.api

import kotlin.math.roundToInt

data class BannerDimensions(
    val width: Double,
    val height: Double,
    val widthPx: Int,
    val heightPx: Int,
) {
    companion object {
        val ZERO = BannerDimensions(0.0, 0.0, 0, 0)

        /**
         * Pixels are dp times density, rounded to the nearest integer, e.g. 320 dp at 2.75 gives
         * 880 px.
         */
        fun ofDp(widthDp: Double, heightDp: Double, density: Float): BannerDimensions = BannerDimensions(
            widthDp,
            heightDp,
            (widthDp * density).roundToInt(),
            (heightDp * density).roundToInt(),
        )

        /**
         * A density of zero or less gives 0.0 dp rather than a division result, while pixels stay
         * as given.
         */
        fun ofPx(widthPx: Int, heightPx: Int, density: Float): BannerDimensions = BannerDimensions(
            if (density > 0f) widthPx.toDouble() / density else 0.0,
            if (density > 0f) heightPx.toDouble() / density else 0.0,
            widthPx,
            heightPx,
        )
    }
}
