package adsmanager.core.configuration

/**
 * All time and count fields are plain Ints, and their units lie with each implementer.
 */
interface IFullScreenPlacementConfig {
  val enabled: Boolean
  val enabledOnFirstSession: Boolean
  val delayToShowAd: Int
  val minIntervalBetweenImpressions: Int
  val minTimeOnBackground: Int
  val maxImpressionsPerDay: Int
  val maxImpressionsPerDayEnabled: Boolean
  val adTypeSwapConfig: AdSwapConfig
  val triggerWhenBackFromBackground: Boolean
  val enabledForPayingUser: Boolean
  val enableTimerBetweenImpressions: Boolean
  val shouldResetImpressionTimer: Boolean
  val backToBackConfig: BackToBackConfig
}
