/*
 * Holds serializable ad swap settings: a threshold type choosing between fixed and percentage
 * values, plus names of blocked ad networks.
 */
package adsmanager.core.configuration

import adsmanager.core.api.AdNetwork
import kotlinx.serialization.Serializable

@Serializable
data class AdSwapConfig(
    val enabled: Boolean,
    val thresholdType: SwapThresholdType = SwapThresholdType.PERCENTAGE,
    val fixedThresholdValue: Double = 0.01,
    val percentageThresholdValue: Double = 0.15,

    val blockedAdNetworkNames: List<String> = emptyList()
) {
    /**
     * Maps names through AdNetwork.fromString again on every call, keeping list order and
     * duplicates.
     */
    fun blockedAdNetworks() = blockedAdNetworkNames.map { AdNetwork.fromString(it) }
}
