/*
 * Holds an interstitial placement config in which every setting may be missing, and lays it over a
 * complete InterstitialPlacementConfig. kotlinx.serialization can build it from input that names
 * only some keys. toConfig then fills each gap from the given base, so the result is only as
 * complete as that base.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so serialized input may omit any key. enableFallbackToRewarded
 * and preferRewardedOverBackToBackConfig lack override because they are not part of
 * INullableFullScreenPlacementConfig.
 */
@Serializable
data class NullableInterstitialPlacementConfig(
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
    val enableFallbackToRewarded: Boolean? = null,
    val preferRewardedOverBackToBackConfig: PreferRewardedOverBackToBackConfig? = null,
    override val delayToShowAd: Int? = null,
    override val forceCloseEnabled: Boolean? = null,
    override val forceCloseDelaySeconds: Int? = null,
    override val forceCloseBlockedAdNetworkNames: List<String>? = null
) : INullableFullScreenPlacementConfig {

    // Values left unset here are taken from the given config.
    fun toConfig(config: InterstitialPlacementConfig): InterstitialPlacementConfig {
        // Each field uses the Elvis operator, so only null falls back to the base and any set
        // value wins. For example, maxImpressionsPerDay = 0 over a base of 5 yields 0, and an
        // empty forceCloseBlockedAdNetworkNames list replaces the base list. Nested
        // adTypeSwapConfig and backToBackConfig are taken whole from one side and never merged
        // field by field.
        return InterstitialPlacementConfig(
            enabled = enabled ?: config.enabled,
            maxImpressionsPerDay = maxImpressionsPerDay ?: config.maxImpressionsPerDay,
            maxImpressionsPerDayEnabled = maxImpressionsPerDayEnabled ?: config.maxImpressionsPerDayEnabled,
            enabledOnFirstSession = enabledOnFirstSession ?: config.enabledOnFirstSession,
            enabledForPayingUser = enabledForPayingUser ?: config.enabledForPayingUser,
            triggerWhenBackFromBackground = triggerWhenBackFromBackground ?: config.triggerWhenBackFromBackground,
            minTimeOnBackground = minTimeOnBackground ?: config.minTimeOnBackground,
            minIntervalBetweenImpressions = minIntervalBetweenImpressions ?: config.minIntervalBetweenImpressions,
            shouldResetImpressionTimer = shouldResetImpressionTimer ?: config.shouldResetImpressionTimer,
            enableTimerBetweenImpressions = enableTimerBetweenImpressions ?: config.enableTimerBetweenImpressions,
            adTypeSwapConfig = adTypeSwapConfig ?: config.adTypeSwapConfig,
            backToBackConfig = backToBackConfig ?: config.backToBackConfig,
            enableFallbackToRewarded = enableFallbackToRewarded ?: config.enableFallbackToRewarded,
            preferRewardedOverBackToBackConfig = preferRewardedOverBackToBackConfig ?: config.preferRewardedOverBackToBackConfig,
            delayToShowAd = delayToShowAd ?: config.delayToShowAd,
            forceCloseEnabled = forceCloseEnabled ?: config.forceCloseEnabled,
            forceCloseDelaySeconds = forceCloseDelaySeconds ?: config.forceCloseDelaySeconds,
            forceCloseBlockedAdNetworkNames = forceCloseBlockedAdNetworkNames ?: config.forceCloseBlockedAdNetworkNames
        )
    }
}
