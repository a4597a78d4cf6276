/*
 * Binds the ads manager to the XMediator SDK. initialize checks that an X3M config exists, then
 * runs internalInitialize under ReliableExecutor. internalInitialize checks the memory limit,
 * builds InitSettings from user properties, flags and consent, starts the SDK, and suspends until
 * the SDK's completion callback arrives. Analytics receive start, success and failure events along
 * the way. The factory methods build banner, interstitial and rewarded adapters from the current
 * x3mConfig, which onConfigurationChanged replaces, so ads created after a change use the new
 * units. Consent changes and app events go straight to the SDK.
 */
package adsmanager.core.mediation.x3m

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.ReliableExecutor
import adsmanager.core.internal.utils.ConsentManager
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildMediationAdapter
import adsmanager.core.utils.safeFatalError

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.weldedor.android.xmediator.core.api.XMediatorAds

import java.util.Date

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class X3MMediationAdapter(
    val adsConfig: WildAdsConfig,
    private val memoryMonitor: IMemoryMonitor,
    private val activity: Activity,
    internal val adsAnalytics: IAnalyticsReporter,
    private val platformWrapper: IPlatformWrapper,
    private val metadata: IWildAdsMetadata? = null
) : IWildMediationAdapter {
    /**
     * This is mutable so a configuration change can replace it. A null value makes initialize fail
     * and makes the list factories return empty lists.
     */
    private var x3mConfig = adsConfig.x3mConfig
    override val id: MediationId = MediationId.X3M

    override val version: String = "X3m-1.146.1"

    override fun onConfigurationChanged(config: WildAdsConfig) {
        super.onConfigurationChanged(config)
        x3mConfig = config.x3mConfig
    }

    override suspend fun initialize() {
        // When the config is missing, the failure is reported to analytics and an
        // IncompatibleConfig error is recorded through Crashlytics. MediationNotInitialized is
        // then thrown before ReliableExecutor is reached.
        if (x3mConfig == null) {
            val fatalError = AdError.MediationNotInitialized()
            adsAnalytics.mediationInitializationFail(
                mediationId = id.toString(),
                mediationVersion = version,
                initializationStartTime = System.currentTimeMillis(),
                error = fatalError
            )
            Firebase.crashlytics.safeFatalError(
                AdError.IncompatibleConfig("X3MConfig not found in WildAdsConfig")
            )
            throw fatalError
        }
        // internalInitialize throws MemoryLimitReached, which is in the retried set, so an attempt
        // that hit the memory limit is eligible to run again.
        ReliableExecutor.execute(
            block = {
                internalInitialize()
            }
        ) { error, _ ->
            // Only retry on initialization failures and memory limit errors
            error is AdError.FailedToInitializeMediation || error is AdError.MemoryLimitReached
        }
    }

    private suspend fun internalInitialize() {
        // The memory limit is checked before any SDK call. On failure, the current time is
        // reported as the start time because no start was recorded.
        if (memoryMonitor.isMemoryLimitInitReached) {
            val exception = AdError.MemoryLimitReached()
            adsAnalytics.mediationInitializationFail(
                mediationId = id.toString(),
                mediationVersion = version,
                initializationStartTime = System.currentTimeMillis(),
                error = exception
            )
            throw exception
        }
        // The coroutine suspends until the SDK completion runs. installationDate multiplies
        // activateDateTimestamp by 1000, so a value of 2 becomes 2000 ms. Test and verbose mode
        // are on only when the config exists and its flag is true. Resuming happens only while the
        // continuation is active, so a cancelled initialization is never resumed and reports no
        // success.
        suspendCancellableCoroutine { continuation ->
            val initSettings = InitSettings.Builder().setUserProperties(
                UserProperties(
                    customUserId = platformWrapper.firstInstallId,
                    installationDate = Date(platformWrapper.activateDateTimestamp * 1000L),
                    customProperty = buildPlayerSegmentProperties()
                )
            ).setTest(x3mConfig?.testMode == true)
                .setVerbose(x3mConfig?.verboseLogging == true)
                .setConsentInformation(
                    ConsentInformation(
                        userConsent = ConsentManager.userConsent
                    )
                ).build()
            adsAnalytics.mediationInitializationStart(
                mediationId = id.toString(),
                mediationVersion = version
            )
            // The time is taken just before startWith, so the success event measures from the SDK
            // start call rather than from building the settings.
            val startTime = System.currentTimeMillis()
            XMediatorAds.startWith(
                activity = activity,
                appId = x3mConfig?.appKey ?: "",
                initSettings = initSettings,
                completion = {
                    if (continuation.isActive) {
                        adsAnalytics.mediationInitializationSuccess(
                            mediationId = id.toString(),
                            mediationVersion = version,
                            initializationStartTime = startTime
                        )
                        continuation.resume(Unit)
                    }
                }
            )
        }
    }

    /**
     * Only the first configured banner unit is used. The result is null when there is no config,
     * the list is empty, or that unit has a null id.
     */
    override fun createBannerAd(): IWildBannerAd? = x3mConfig?.bannerAdUnits?.firstOrNull()?.adUnitId?.let {
            adUnitId ->
        X3MBannerAdapter(
            adUnitId = adUnitId,
            activity = activity
        )
    }

    /**
     * Builds an adapter for an arbitrary id; the other AdUnitConfig values come from its defaults.
     */
    override fun createInterstitialAd(adUnitId: String): IWildFullScreenAd = X3MInterstitialAdapter(
        adUnitConfig = AdUnitConfig(adUnitId),
        activity = activity
    )

    /**
     * Only enabled units get adapters, one per unit. A missing config gives an empty list.
     */
    override fun createInterstitialAds(): List<IWildFullScreenAd> = x3mConfig?.interstitialAdUnits
        ?.filter { it.isEnabled }
        ?.map { X3MInterstitialAdapter(it, activity) }
        ?.toMutableList() ?: arrayListOf()

    /**
     * Mirrors createInterstitialAd for rewarded units.
     */
    override fun createRewardedAd(adUnitId: String): IWildFullScreenAd = X3MRewardedAdapter(
        adUnitConfig = AdUnitConfig(adUnitId),
        activity = activity
    )

    /**
     * Mirrors createInterstitialAds: one adapter per enabled unit, or an empty list without
     * config.
     */
    override fun createRewardedAds(): List<IWildFullScreenAd> = x3mConfig?.rewardedAdUnits
        ?.filter { it.isEnabled }
        ?.map { X3MRewardedAdapter(it, activity) }
        ?.toMutableList() ?: arrayListOf()

    /**
     * Pushes the current ConsentManager.userConsent to the running SDK, the same value that
     * initialization reads.
     */
    override fun onConsentChanged() {
        XMediatorAds.setConsentInformation(
            consentInformation = ConsentInformation(
                userConsent = ConsentManager.userConsent
            )
        )
    }

    /**
     * "paying" is always set and defaults to false when metadata or payingUser is null. Each
     * player-segment entry is then added as a string property.
     */
    internal fun buildPlayerSegmentProperties(): CustomProperties {
        return buildCustomProperties {
            addBoolean("paying", metadata?.payingUser ?: false)
            metadata?.playerSegment?.forEach { (key, value) ->
                addString(key, value)
            }
        }
    }

    /**
     * Every param becomes a string custom property on a custom AppEvent sent through the SDK's
     * event tracker.
     */
    override fun trackAppEvent(eventName: String, params: Map<String, String>) {
        val customProperties = buildCustomProperties {
            params.forEach { (key, value) ->
                addString(key, value)
            }
        }
        XMediatorAds.getEventTracker().track(
            AppEvent.custom(
                eventName = eventName,
                customProperties = customProperties
            )
        )
    }
}
