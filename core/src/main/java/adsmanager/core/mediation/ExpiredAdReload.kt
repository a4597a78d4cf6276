package adsmanager.core.mediation

import adsmanager.core.api.AdError

/**
 * Result of reloading an expired ad: either a replacement ad or the load error. Both cases keep
 * the expired info and the actedOn flag.
 */
sealed interface ExpiredAdReload {
    val expired: WildAdInfo
    val actedOn: Boolean

    data class Filled(
        override val expired: WildAdInfo,
        val reloaded: WildAdInfo,
        override val actedOn: Boolean,
    ) : ExpiredAdReload

    data class Failed(
        override val expired: WildAdInfo,
        val error: AdError,
        override val actedOn: Boolean,
    ) : ExpiredAdReload
}
