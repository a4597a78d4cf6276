/*
 * Holds an auto-position for portrait and one for landscape, and all() applies one position to
 * both orientations.
 */
package adsmanager.core.api

data class BannerPositions(
    val portrait: BannerAutoPosition,
    val landscape: BannerAutoPosition,
) {
    companion object {
        fun all(position: BannerAutoPosition): BannerPositions = BannerPositions(
            portrait = position,
            landscape = position,
        )
    }
}
