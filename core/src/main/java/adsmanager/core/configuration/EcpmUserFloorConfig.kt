package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Per-user eCPM floor settings.
 *
 * Defaults:
 * - **enabled**: false
 * - **percentile**: 0
 * - **listSize**: 30
 * - **minHistory**: 5
 * - **minShowPercentage**: 0
 */
@Serializable
data class EcpmUserFloorConfig(
    val enabled: Boolean = false,
    val percentile: Int = 0,
    val listSize: Int = 30,
    val minHistory: Int = 5,
    val minShowPercentage: Int = 0
)
