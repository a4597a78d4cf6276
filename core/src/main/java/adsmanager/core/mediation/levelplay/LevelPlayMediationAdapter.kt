package adsmanager.core.mediation.levelplay

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.LevelPlayConfig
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

import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.segment.LevelPlaySegment

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class LevelPlayMediationAdapter(
    val adsConfig: WildAdsConfig,
    private val memoryMonitor: IMemoryMonitor,
    private val activity: Activity,
    private val adsAnalytics: IAnalyticsReporter,
    private val platformWrapper: IPlatformWrapper,
    private val metadata: IWildAdsMetadata? = null
) : IWildMediationAdapter {

    /**
     * Read once at construction; onConfigurationChanged only forwards to super, so later configs
     * never replace it.
     */
    private val levelPlayConfig: LevelPlayConfig? = adsConfig.levelPlayConfig

    override val id: MediationId = MediationId.LEVEL_PLAY
    override val version: String = "IronSource-${LevelPlay.getSdkVersion()}"

    override suspend fun initialize() {
        // A missing config fails at once and is never retried, because it is thrown before
        // ReliableExecutor runs.
        if (levelPlayConfig == null) {
            val error = AdError.MediationNotInitialized()
            adsAnalytics.mediationInitializationFail(
                id.toString(),
                version,
                System.currentTimeMillis(),
                error
            )
            Firebase.crashlytics.safeFatalError(
                AdError.IncompatibleConfig("LevelPlayConfig not found in WildAdsConfig")
            )
            throw error
        }
        // Any other error from internalInitialize is passed straight to the caller.
        ReliableExecutor.execute(
            block = { internalInitialize() },
            // Retry only on SDK init failures or when memory is short
            predicate = { error, _ ->
                error is AdError.FailedToInitializeMediation ||
                        error is AdError.MemoryLimitReached
            })
    }

    suspend fun internalInitialize() {
        // Checked before any SDK call. MemoryLimitReached is one of the retryable errors, so low
        // memory leads to another attempt.
        if (memoryMonitor.isMemoryLimitInitReached) {
            val error = AdError.MemoryLimitReached()
            adsAnalytics.mediationInitializationFail(
                id.toString(),
                version,
                System.currentTimeMillis(),
                error
            )
            throw error
        }
        // Suspends until LevelPlay reports success or failure. The isActive guards make sure the
        // continuation is resumed only once and never after the caller cancels.
        suspendCancellableCoroutine<Unit> { continuation ->
            LevelPlay.setMetaData("is_test_suite", "enable")
            LevelPlay.setAdaptersDebug(levelPlayConfig?.enabledDebugAdNetworks ?: false)
            LevelPlay.setConsent(ConsentManager.getUserConsent());
            LevelPlay.setMetaData("is_child_directed", "false");
            applyPlayerSegment()

            val initRequest = LevelPlayInitRequest.Builder(levelPlayConfig?.appKey ?: "")
                .withUserId(platformWrapper.firstInstallId)
                .build()
            adsAnalytics.mediationInitializationStart(id.toString(), version)
            // Taken after the start event and reported as the start time on both outcomes. The
            // early failure paths report the current time instead.
            val startTime = System.currentTimeMillis()
            LevelPlay.init(
                activity,
                initRequest,
                object : LevelPlayInitListener {
                    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                        if (continuation.isActive) {
                            adsAnalytics.mediationInitializationSuccess(
                                id.toString(),
                                version,
                                startTime
                            )
                            continuation.resume(Unit)
                        }
                    }

                    override fun onInitFailed(error: LevelPlayInitError) {
                        if (continuation.isActive) {
                            val exception =
                                AdError.FailedToInitializeMediation(error.errorMessage)
                            adsAnalytics.mediationInitializationFail(
                                id.toString(),
                                version,
                                startTime,
                                exception
                            )
                            continuation.resumeWithException(
                                AdError.FailedToInitializeMediation(error.errorMessage)
                            )
                        }
                    }
                })
        }
    }

    override fun createBannerAd(): IWildBannerAd? {
        // Only the first banner entry is used. With no config or an empty list, no banner is made.
        val adUnitId = levelPlayConfig?.bannerAdUnitsConfigs?.firstOrNull()?.adUnitId
        return if (adUnitId != null) {
            LevelPlayBannerAdapter(adUnitId, activity)
        } else {
            null
        }
    }

    /**
     * A single-ID factory gets an AdUnitConfig built from the ID alone.
     */
    override fun createInterstitialAd(adUnitId: String): IWildFullScreenAd {
        return LevelPlayInterstitialAdapter(
            AdUnitConfig(adUnitId), LevelPlayInterstitialAd(adUnitId), activity
        )
    }

    override fun createInterstitialAds(): MutableList<IWildFullScreenAd> {
        // Disabled units are dropped. A missing config or list gives an empty mutable list, not
        // null.
        return levelPlayConfig?.interstitialAdUnitsConfigs?.filter { it.isEnabled }?.map {
            LevelPlayInterstitialAdapter(it, LevelPlayInterstitialAd(it.adUnitId), activity)
        }?.toMutableList() ?: mutableListOf()
    }

    override fun createRewardedAd(adUnitId: String): IWildFullScreenAd =
        LevelPlayRewardedAdapter(
            AdUnitConfig(adUnitId), LevelPlayRewardedAd(adUnitId), activity
        )

    override fun createRewardedAds(): MutableList<IWildFullScreenAd> {
        return levelPlayConfig?.rewardedAdUnitsConfigs?.filter { it.isEnabled }?.map {
            LevelPlayRewardedAdapter(it, LevelPlayRewardedAd(it.adUnitId), activity)
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * Consent is otherwise read only during init, so changes must be pushed to the SDK here.
     */
    override fun onConsentChanged() {
        LevelPlay.setConsent(ConsentManager.getUserConsent())
    }

    override fun onConfigurationChanged(config: WildAdsConfig) {
        super.onConfigurationChanged(config)
    }

    override fun trackAppEvent(name: String, params: Map<String, String>) {
        super.trackAppEvent(name, params)
    }

    private fun applyPlayerSegment() {
        buildPlayerSegment()?.let { LevelPlay.setSegment(it) }
    }

    /**
     * Without metadata this returns null, and no segment is set.
     */
    internal fun buildPlayerSegment(): LevelPlaySegment? {
        val metadata = metadata ?: return null
        val segment = LevelPlaySegment()
        segment.setPaying(metadata.payingUser)
        // Converts cents to dollars, for example 1999 becomes 19.99. Zero or negative totals are
        // left unset.
        if (metadata.iapTotalSpendUSDCents > 0) {
            segment.setIapTotal(metadata.iapTotalSpendUSDCents / 100.0)
        }
        metadata.playerCreationDate?.let { segment.setUserCreationDate(it.time) }
        val segmentName = metadata.segmentName
        if (!segmentName.isNullOrEmpty()) {
            segment.setSegmentName(segmentName)
        }
        // Custom entries are applied in the map's iteration order.
        metadata.playerSegment.forEach { (key, value) ->
            segment.setCustom(key, value)
        }
        return segment
    }
}
