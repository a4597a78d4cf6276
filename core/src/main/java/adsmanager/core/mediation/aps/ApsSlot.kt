/*
 * Holds one resolved APS slot: its non-blank UUID, size and video flag.
 */
package adsmanager.core.mediation.aps

/**
 * ApsController builds display interstitials as 0×0, while banner, leaderboard and video slots get
 * fixed sizes.
 */
data class ApsSlot(
    val uuid: String,
    val width: Int,
    val height: Int,
    val isVideo: Boolean,
)
