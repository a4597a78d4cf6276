package adsmanager.core.debug

/**
 * Immutable snapshot for the debug UI; both ready flags are false whenever the SDK is not
 * initialized.
 */
data class SdkDebugState(
    val initialized: Boolean,
    val initializing: Boolean,
    val configSource: String,
    val degraded: Boolean,
    val showingFullScreenAd: Boolean,
    val playerId: String,
    val mediation: String,
    val interstitialReady: Boolean,
    val rewardedReady: Boolean,
    val forceConfigError: Boolean,
    val forceMediationError: Boolean,
    /** Consent stored by the SDK; null when the user has not answered. */
    val userConsent: Boolean?,
)
