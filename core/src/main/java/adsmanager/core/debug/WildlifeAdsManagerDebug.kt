package adsmanager.core.debug

import adsmanager.core.WildlifeAdsManager
import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import adsmanager.core.api.PlacementState
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.BidFloorDebugSnapshot
import adsmanager.core.internal.LoadTimelineRecorder
import adsmanager.core.internal.utils.ConsentManager
import adsmanager.core.mediation.AdUnitLoadStateSnapshot
import adsmanager.core.mediation.WildAdInfo

/*
 * Diagnostic entry points for the debug UI.
 */

/** Forces the config controller into degraded state. */
fun WildlifeAdsManager.debugForceDegraded() {
    getConfigController().enterDegradedStateForDebug()
}

/** Asks the config controller to attempt a recovery. */
fun WildlifeAdsManager.debugTriggerRecovery() {
    getConfigController().maybeRecover()
}

/**
 * Simulates an expired-ad reload on a specific adUnitId. Returns false before initialization.
 */
fun WildlifeAdsManager.debugSimulateExpiredReload(
    adUnitId: String,
    placement: AdType,
    force: Boolean = false,
): Boolean {
    if (!initialized) return false
    return mediation.simulateExpiredReload(adUnitId, placement, force)
}

/**
 * Loads (or reloads) a single ad unit by id. Only interstitial and rewarded types are handled.
 */
@Throws(AdError.IncompatibleConfig::class, AdError.MediationNotInitialized::class)
fun WildlifeAdsManager.debugLoadAdUnit(adUnitId: String, placement: AdType) {
    // Ad types other than interstitial and rewarded fall through to a no-op, so no load starts and
    // nothing is thrown.
    when (placement) {
        AdType.INTERSTITIAL -> mediation.loadInterstitialAdUnit(adUnitId)
        AdType.REWARDED -> mediation.loadRewardedAdUnit(adUnitId)
        else -> {}
    }
}

/** Per-ad-unit load states. Empty before initialization. */
fun WildlifeAdsManager.getLoadStateSnapshots(): List<AdUnitLoadStateSnapshot> {
    return if (!initialized)
        emptyList()
    else mediation.getLoadStateSnapshots()
}

/** Current mediation id as text. */
fun WildlifeAdsManager.getMediationLabel(): String {
    // Before initialization the dash placeholder is returned and the mediation is never read.
    return if (!initialized) return "—"
    else mediation.getMediationId().toString()
}

/** Effective load behaviour of the mediation. */
fun WildlifeAdsManager.getLoadBehavior(): String {
    // Returns the same dash placeholder as the mediation label when not initialized.
    return if (!initialized) return "—"
    else mediation.getLoadBehavior()
}

/** Read-only snapshot of every active placement. Empty before initialization. */
fun WildlifeAdsManager.getAllPlacementStates(): List<PlacementState> {
    // The elvis turns a null result from the placement manager into an empty list, keeping the
    // return non-null.
    return if (!initialized) emptyList()
    else placementManager.getAllPlacementStates() ?: emptyList()
}

/** Returns the ad info for the given ad unit and type. */
fun WildlifeAdsManager.getWildAdInfoForAd(
    adUnitId: String,
    placement: AdType,
): WildAdInfo? {
    // Runs without the initialized check that the other getters apply.
    return mediation.getSpecificAdInfo(adUnitId, placement)
}

/**
 * Snapshot of the bid-floor calculator's debug data. Null before initialization.
 */
fun WildlifeAdsManager.getBidFloorDebugSnapshot(): BidFloorDebugSnapshot? {
    return if (!initialized) null
    else bidFloorCalculator.getDebugSnapshot()
}

/** Per-ad-unit chronological load timeline. Empty before initialization. */
fun WildlifeAdsManager.getLoadTimeline(): List<LoadTimelineRecorder.Entry> {
    return if (!initialized)
        emptyList()
    else mediation.getLoadTimeline()
}

/**
 * Clears the stored user consent and lets the mediation re-evaluate consent state.
 */
fun WildlifeAdsManager.debugClearUserConsent() {
    // Consent is cleared before notifying, so the mediation re-evaluates with no stored answer
    // rather than the previous one.
    ConsentManager.clear()
    mediation.onConsentChanged()
}

/**
 * Builds a single immutable snapshot of the SDK state for the debug UI.
 */
fun WildlifeAdsManager.debugSnapshot(): SdkDebugState =
    SdkDebugState(
        initialized = initialized,
        initializing = isInitializing.value,
        configSource = getConfigController().currentSource.value,
        degraded = getConfigController().isDegraded,
        showingFullScreenAd = mediation.isShowingFullScreenAd(),
        playerId = getConfigController().playerId,
        mediation = adsConfig?.mediation?.toString() ?: "—",
        interstitialReady = initialized && mediation.isInterstitialAdReady(),
        rewardedReady = initialized && mediation.isRewardedAdCached(),
        forceConfigError = SdkDebugHooks.INSTANCE.forceConfigError,
        forceMediationError = SdkDebugHooks.INSTANCE.forceMediationError,
        userConsent = ConsentManager.getUserConsent(),
    )

/**
 * Fetches a fresh config through the config controller.
 */
suspend fun WildlifeAdsManager.refreshConfigFromManager(): WildAdsConfig? {
    return getConfigController().fetchFreshConfig()
}
