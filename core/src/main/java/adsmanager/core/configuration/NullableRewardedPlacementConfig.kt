/*
 * Holds optional, serializable overrides for a rewarded ad placement and merges them onto a
 * complete RewardedPlacementConfig. Every property defaults to null, so keys absent from decoded
 * input stay null and later fall back to the base value. The two rewarded-only properties,
 * enableFallbackToInterstitial and delayToTriggerRewardCallback, sit outside the
 * INullableFullScreenPlacementConfig contract but are merged the same way.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Rewarded placement config whose fields are all optional; unset fields are taken from a base config.
 */
@Serializable
data class NullableRewardedPlacementConfig(
    override val enabled: Boolean? = null,
    override val maxImpressionsPerDay: Int? = null,
    override val maxImpressionsPerDayEnabled: Boolean? = null,
    override val enabledOnFirstSession: Boolean? = null,
    override val enabledForPayingUser: Boolean? = null,
    override val triggerWhenBackFromBackground: Boolean? = null,
    override val minTimeOnBackground: Int? = null,
    override val minIntervalBetweenImpressions: Int? = null,
    override val shouldResetImpressionTimer: Boolean? = null,
    override val enableTimerBetweenImpressions: Boolean? = null,
    override val adTypeSwapConfig: AdSwapConfig? = null,
    override val backToBackConfig: BackToBackConfig? = null,
    val enableFallbackToInterstitial: Boolean? = null,
    val delayToTriggerRewardCallback: Int? = null,
    override val delayToShowAd: Int? = null,
    override val forceCloseEnabled: Boolean? = null,
    override val forceCloseDelaySeconds: Int? = null,
    override val forceCloseBlockedAdNetworkNames: List<String>? = null
) : INullableFullScreenPlacementConfig {

    /**
     * Each property is resolved on its own: a non-null override wins, even when it is false or 0,
     * and only null defers to config. For example, an override maxImpressionsPerDay of 3 against a
     * base of 10 gives 3, and a null override gives 10. Nested configs and the blocked network
     * list are replaced whole, not merged, so an empty list override clears the base list.
     */
    fun toConfig(config: RewardedPlacementConfig): RewardedPlacementConfig {
        // Builds a new instance and leaves both inputs unchanged; a property added to either class
        // must be mapped here, or its override is silently ignored.
        return RewardedPlacementConfig(
            enabled = this.enabled ?: config.enabled,
            maxImpressionsPerDay = this.maxImpressionsPerDay ?: config.maxImpressionsPerDay,
            maxImpressionsPerDayEnabled = this.maxImpressionsPerDayEnabled ?: config.maxImpressionsPerDayEnabled,
            enabledOnFirstSession = this.enabledOnFirstSession ?: config.enabledOnFirstSession,
            enabledForPayingUser = this.enabledForPayingUser ?: config.enabledForPayingUser,
            triggerWhenBackFromBackground = this.triggerWhenBackFromBackground ?: config.triggerWhenBackFromBackground,
            minTimeOnBackground = this.minTimeOnBackground ?: config.minTimeOnBackground,
            minIntervalBetweenImpressions = this.minIntervalBetweenImpressions ?: config.minIntervalBetweenImpressions,
            shouldResetImpressionTimer = this.shouldResetImpressionTimer ?: config.shouldResetImpressionTimer,
            enableTimerBetweenImpressions = this.enableTimerBetweenImpressions ?: config.enableTimerBetweenImpressions,
            adTypeSwapConfig = this.adTypeSwapConfig ?: config.adTypeSwapConfig,
            backToBackConfig = this.backToBackConfig ?: config.backToBackConfig,
            enableFallbackToInterstitial = this.enableFallbackToInterstitial ?: config.enableFallbackToInterstitial,
            delayToTriggerRewardCallback = this.delayToTriggerRewardCallback ?: config.delayToTriggerRewardCallback,
            delayToShowAd = this.delayToShowAd ?: config.delayToShowAd,
            forceCloseEnabled = this.forceCloseEnabled ?: config.forceCloseEnabled,
            forceCloseDelaySeconds = this.forceCloseDelaySeconds ?: config.forceCloseDelaySeconds,
            forceCloseBlockedAdNetworkNames = this.forceCloseBlockedAdNetworkNames ?: config.forceCloseBlockedAdNetworkNames
        )
    }
}
