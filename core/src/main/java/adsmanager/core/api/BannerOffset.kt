/*
 * Stores a banner offset in both dp and pixels.
 */
package adsmanager.core.api

data class BannerOffset(
    val x: Double,
    val y: Double,
    val xPx: Int,
    val yPx: Int,
) {
    companion object {
        val ZERO = BannerOffset(0.0, 0.0, 0, 0)

        /**
         * Density is divided in unchecked, e.g. 300 px at density 2 gives 150.0 dp.
         */
        fun ofPx(xPx: Int, yPx: Int, density: Float): BannerOffset = BannerOffset(
            xPx.toDouble() / density,
            yPx.toDouble() / density,
            xPx,
            yPx,
        )
    }
}
