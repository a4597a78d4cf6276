package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * **Prefer-rewarded swap.**
 *
 * @property enabled Master switch.
 * @property thresholdType Which threshold value applies.
 * @property fixedThresholdValue Threshold used for the fixed threshold type.
 * @property percentageThresholdValue Threshold used for [SwapThresholdType.PERCENTAGE].
 */
@Serializable
data class PreferRewardedOverBackToBackConfig(
    val enabled: Boolean = false,
    val thresholdType: SwapThresholdType = SwapThresholdType.PERCENTAGE,
    val fixedThresholdValue: Double = 0.0,
    val percentageThresholdValue: Double = 0.0
)
