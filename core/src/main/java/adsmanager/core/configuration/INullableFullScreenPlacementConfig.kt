package adsmanager.core.configuration

/**
 * Every getter returns a boxed or reference type, so any of them can be null. Callers must handle
 * a missing value for each field.
 */
interface INullableFullScreenPlacementConfig {

    val enabled: Boolean?

    val enabledForPayingUser: Boolean?

    val enabledOnFirstSession: Boolean?

    val minIntervalBetweenImpressions: Int?

    val enableTimerBetweenImpressions: Boolean?

    val backToBackConfig: BackToBackConfig?

    val maxImpressionsPerDayEnabled: Boolean?

    val maxImpressionsPerDay: Int?

    val delayToShowAd: Int?

    val triggerWhenBackFromBackground: Boolean?

    val minTimeOnBackground: Int?

    val shouldResetImpressionTimer: Boolean?

    val adTypeSwapConfig: AdSwapConfig?

    val forceCloseEnabled: Boolean?

    val forceCloseDelaySeconds: Int?

    /**
     * Ad-network labels blocked for force-close.
     */
    val forceCloseBlockedAdNetworkNames: List<String>?

}
