package adsmanager.core.configuration

import adsmanager.core.api.AdNetwork
import kotlinx.serialization.Serializable

/**
 * Serializable configuration. Ad network lists are stored as names.
 */
@Serializable
data class BackToBackConfig(
    val enabled: Boolean,
    val thresholdType: SwapThresholdType = SwapThresholdType.PERCENTAGE,
    val adsAmount: Int = 2,
    val secondsToSkip: Int = 5,
    val forceCloseDelaySeconds: Int = 35,
    val fixedThresholdValue: Double = 0.01,
    val percentageThresholdValue: Double = 0.15,
    val blockedAdNetworkNames: List<String> = emptyList(),
) {
    /**
     * Converts [blockedAdNetworkNames] to [AdNetwork] enums using [AdNetwork.fromString].
     */
    fun blockedAdNetworks(): List<AdNetwork> {
        // Yields one entry per stored name, in the same order and keeping duplicates; an empty
        // name list gives an empty result.
        return blockedAdNetworkNames.map { AdNetwork.fromString(it) }
    }
}
