package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * APS ad configuration: app key and the slot UUIDs per ad format.
 */
@Serializable
data class ApsConfig(
    val enabled: Boolean = false,
    val appKey: String = "",
    val bannerSlotUuid: String? = null,
    val leaderSlotUuid: String? = null,
    val interstitialSlotUuid: String? = null,
    val interstitialIsVideo: Boolean = false,
    val rewardedSlotUuid: String? = null,
    val testMode: Boolean = false,
    val loggingMode: Boolean = false,
    val useGeoLocation: Boolean = false
)
