/*
 * Simulates a mediation SDK from a test mediation config, without contacting any ad network.
 * `initialize` reports start to analytics, optionally waits and optionally fails as the config
 * says, then reports success. The factory methods turn the config's banner, interstitial and
 * rewarded ad-unit maps into headless ad adapters, all sharing the one context and coroutine
 * scope. Every method reads the same resolved config, so behaviour is fixed at construction.
 */
package adsmanager.core.mediation.headless

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.api.AdError
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.MediationId
import adsmanager.core.configuration.WildAdsConfig
import adsmanager.core.configuration.WildMediationConfig
import adsmanager.core.internal.IMemoryMonitor
import adsmanager.core.mediation.IWildBannerAd
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.IWildMediationAdapter

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import kotlinx.coroutines.Dispatchers

internal class HeadlessMediationAdapter(
    private val adsConfig: WildAdsConfig,
    private val memoryMonitor: IMemoryMonitor,
    private val adsAnalytics: IAnalyticsReporter,
    private val context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
): IWildMediationAdapter {

    override val version: String = "1.0.0-test"
    override val id: MediationId = MediationId.HEADLESS
    /**
     * Without a test config, DEFAULT is used for every init and factory call.
     */
    private val config: WildMediationConfig = adsConfig.testMediationConfig ?: WildMediationConfig.DEFAULT

    override suspend fun initialize() {
        adsAnalytics.mediationInitializationStart(id.toString(), version)
        // Taken before the delay, so the reported fail or success timing includes the configured
        // wait.
        val startTime = System.currentTimeMillis()
        
        if (config.shouldDelayInitWithFallback()) {
            delay(config.initDelayMsWithFallback())
        }

        // Failure is checked only after any delay and is reported to analytics before the throw,
        // so a failing init never reports success.
        if (config.shouldFailInitWithFallback()) {
            val error = AdError.FailedToInitializeMediation("Test mediation configured to fail initialization")
            adsAnalytics.mediationInitializationFail(id.toString(), version, startTime, error)
            throw error
        }
        
        adsAnalytics.mediationInitializationSuccess(id.toString(), version, startTime)
    }

    override fun createBannerAd(): IWildBannerAd? {
        // Only the first entry of the banner map is used; an empty map yields no banner.
        val bannerConfig = config.bannerAdUnitsWithFallback().values.firstOrNull() ?: return null
        return HeadlessBannerAdapter(
            bannerConfig.adUnitId,
            bannerConfig,
            context,
            scope,
        )
    }

    override fun createInterstitialAd(adUnitId: String): IWildFullScreenAd {
        // The adUnitId must be a key of the interstitial map, otherwise the `!!` below throws.
        val interstitialConfig = config.interstitialAdUnitsWithFallback()[adUnitId]
        return HeadlessInterstitialAdapter(
            AdUnitConfig(adUnitId = interstitialConfig!!.adUnitId),
            interstitialConfig!!,
            scope
        )
    }

    override fun createInterstitialAds(): List<IWildFullScreenAd> {
        // One adapter per configured unit, in map order; an empty map gives an empty list.
        return config.interstitialAdUnitsWithFallback().values.map { ad ->
            HeadlessInterstitialAdapter(
                AdUnitConfig(adUnitId = ad.adUnitId),
                ad,
                scope
            )
        }.toMutableList()
    }

    override fun createRewardedAd(adUnitId: String): IWildFullScreenAd {
        // As with interstitials, the id must be present in the rewarded map or the `!!` throws.
        val rewardedConfig = config.rewardedAdUnitsWithFallback()[adUnitId]
        return HeadlessRewardedAdapter(
            AdUnitConfig(adUnitId = rewardedConfig!!.adUnitId),
            rewardedConfig!!,
            scope
        )
    }

    override fun createRewardedAds(): List<IWildFullScreenAd> {
        return config.rewardedAdUnitsWithFallback().values.map { ad ->
            HeadlessRewardedAdapter(
                AdUnitConfig(adUnitId = ad.adUnitId),
                ad,
                scope
            )
        }.toMutableList()
    }

}
