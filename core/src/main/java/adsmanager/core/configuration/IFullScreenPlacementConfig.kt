/*
 * Contract for the settings of a full-screen ad placement, covering enabling rules, timing and
 * interval limits, daily caps, ad-type swap and back-to-back configs, and force close. Its one
 * behaviour, isForceCloseAllowed, combines the force close flag with the blocked network names.
 * Each name is mapped through AdNetwork.fromString before it is compared with the ad's network, so
 * entries are matched as networks rather than as raw strings.
 */
package adsmanager.core.configuration

import adsmanager.core.api.AdNetwork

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
  val forceCloseEnabled: Boolean
  val forceCloseDelaySeconds: Int
  val forceCloseBlockedAdNetworkNames: List<String>

  /** Force close is armed only when enabled and the ad's network is on no blocked label. */
  fun isForceCloseAllowed(network: AdNetwork): Boolean =
    forceCloseEnabled && forceCloseBlockedAdNetworkNames.none { AdNetwork.fromString(it) == network }
}
