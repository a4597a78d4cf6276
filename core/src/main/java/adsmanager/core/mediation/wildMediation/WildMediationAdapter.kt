/*
 * Builds banner, interstitial and rewarded ad objects from the test mediation config and runs a
 * simulated initialization that reports to analytics. Each full-screen factory wraps a per-unit
 * config in an AdUnitConfig keyed by its adUnitId and pairs it with a matching ad object and the
 * shared activity. The config can delay or force a failed initialization.
 */
package adsmanager.core.mediation.wildMediation

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.configuration.WildMediationConfig
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.internal.ReliableExecutor
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildMediationAdapter
import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class WildMediationAdapter constructor(
    private val adsConfig: WildAdsConfig,
    private val memoryMonitor: IMemoryMonitor,
    private val adsAnalytics: IAnalyticsReporter,
    private val activity: Activity
): IWildMediationAdapter {
    override val id: MediationId = MediationId.TEST_MEDIATION
    override val version: String = "1.0.0-test"

    /**
     * Resolved once at construction, falling back to DEFAULT when adsConfig has no test config;
     * every factory below reads this same value.
     */
    private val config = adsConfig.testMediationConfig ?: WildMediationConfig.DEFAULT

    override fun createBannerAd(): IWildBannerAd? {
        // Only the first banner unit is used; an empty map makes this return null instead of an
        // adapter.
        val config = config.bannerAdUnitsWithFallback().values.firstOrNull() ?: return null
        return WildBannerAdapter(config.adUnitId, config, activity, CoroutineScope(Dispatchers.Main))
    }

    override fun createInterstitialAd(placement: String): IWildFullScreenAd {
        // The non-null assertion throws NullPointerException when the placement has no configured
        // unit.
        val config = config.interstitialAdUnitsWithFallback()[placement]!!

        return WildInterstitialAdapter(
            AdUnitConfig(config.adUnitId),
            config,
            WildInterstitialAd(config),
            activity
        )
    }

    override fun createInterstitialAds(): List<IWildFullScreenAd> {
        // One adapter per configured unit, each with its own ad object, in the map's iteration
        // order.
        return config.interstitialAdUnitsWithFallback().values.map { config ->
            WildInterstitialAdapter(
                AdUnitConfig(config.adUnitId),
                config,
                WildInterstitialAd(config),
                activity
            )
        }.toMutableList()
    }

    override fun createRewardedAd(placement: String): IWildFullScreenAd {
        val config = config.rewardedAdUnitsWithFallback()[placement]!!

        return WildRewardedAdapter(
            AdUnitConfig(config.adUnitId),
            config,
            WildRewardedAd(config),
            activity
        )
    }

    override fun createRewardedAds(): List<IWildFullScreenAd> {
        return config.rewardedAdUnitsWithFallback().values.map { config ->
            WildRewardedAdapter(
                AdUnitConfig(config.adUnitId),
                config,
                WildRewardedAd(config),
                activity
            )
        }.toMutableList()
    }

    override suspend fun initialize() {
        // The predicate matches only the two errors that internalInitialize throws itself; any
        // other exception does not satisfy it.
        ReliableExecutor.execute(
            tag = "Mediation",
            block = { internalInitialize() },
            predicate = { e, _ ->
                e is AdError.FailedToInitializeMediation ||
                        e is AdError.MemoryLimitReached
            }
        )
    }

    suspend fun internalInitialize() {
        adsAnalytics.mediationInitializationStart(id.toString(), version)
        // Taken after the start event and passed to both the fail and the success report.
        val startTime = System.currentTimeMillis()

        // Check memory limit before initialization
        if (memoryMonitor.isMemoryLimitInitReached()) {
            // Checked before the optional delay, so a memory-limited run fails at once without
            // waiting.
            val error = AdError.MemoryLimitReached()
            adsAnalytics.mediationInitializationFail(id.toString(), version, startTime, error)
            throw error
        }

        if (config.shouldDelayInitWithFallback()) {
            delay(config.initDelayMsWithFallback())
        }

        // Checked after the delay, so a configured failure still waits out the delay first.
        if (config.shouldFailInitWithFallback()) {
            val error = AdError.FailedToInitializeMediation("Test mediation configured to fail initialization")
            adsAnalytics.mediationInitializationFail(id.toString(), version, startTime, error)
            throw error
        }

        // Reached only when neither check threw, so each run reports exactly one outcome.
        adsAnalytics.mediationInitializationSuccess(id.toString(), version, startTime)
    }
}
