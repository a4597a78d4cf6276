package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.events
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.analytics.DebugAnalyticsEventStore
import adsmanager.core.api.AdType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cache strategies and retries, and bid floors, as the SDK builds them from the served config. */
@RunWith(RobolectricTestRunner::class)
class CachingAndFloorsTest {
    private fun config(strategy: String) =
        """{"mediation":"HEADLESS","cacheConfig":{"strategy":"$strategy"},
            "bidFloorConfig":{"enabled":true,"baseEcpmCalculation":"DEFAULT",
              "defaultBaseEcpmConfig":{"staticEcpmFallbackConfig":{"enabled":true,"defaultEcpm":2.0}}},
            "testMediationConfig":{"interstitialAdUnits":{
              "good":{"adUnitId":"good","adType":"interstitial","loadDelayMs":300},
              "bad":{"adUnitId":"bad","adType":"interstitial","loadDelayMs":300,"shouldFailLoad":true}}}}"""

    private var server = startConfigServer(null)
    private val activity = activity()

    @After
    fun stop() = server.stop()

    private fun caches(strategy: String): WildlifeAdsManager {
        server.serve("ads-sdk", config(strategy))
        val manager = WildlifeAdsManager(activity)
        initialize(manager, activity)
        await { manager.isInterstitialAdUnitLoaded("good") }
        await { events("ads:cache-success").any { it.parameters["strategy"] == strategy && it.parameters["provider_placement_id"] == "good" } }
        return manager
    }

    @Test
    fun hybridRetriesFailedUnitsWithBackoff() {
        caches("HYBRID")
        await { events("ads:cache-fail").count { it.parameters["provider_placement_id"] == "bad" } >= 2 }
    }

    /**
     * The first interstitial cache events with [strategy], "start" or the result, in the order they
     * came (the store lists the newest first). The managers of earlier tests may still be caching.
     */
    private fun firstCacheSteps(strategy: String) = DebugAnalyticsEventStore.getShared().events.reversed()
        .filter { it.eventName.startsWith("ads:cache-") && it.parameters["strategy"] == strategy && it.parameters["provider_placement_id"] in listOf("good", "bad") }
        .map { if (it.eventName == "ads:cache-start") "start" else "result" }
        .take(3)

    @Test
    fun parallelCachesEveryUnitAtOnce() {
        caches("PARALLEL")
        assertEquals(listOf("start", "start", "result"), firstCacheSteps("PARALLEL"))
    }

    @Test
    fun serialCachesUnitByUnit() {
        caches("SERIAL")
        assertEquals(listOf("start", "result", "start"), firstCacheSteps("SERIAL"))
    }

    @Test
    fun dynamicFloorDecaysWithEachRetry() {
        server.serve("ads-sdk", """{"mediation":"HEADLESS","bidFloorConfig":{"enabled":true,"baseEcpmCalculation":"DEFAULT",
            "defaultBaseEcpmConfig":{"staticEcpmFallbackConfig":{"enabled":true,"defaultEcpm":2.0}}}}""")
        val manager = WildlifeAdsManager(activity)
        // The base eCPM must come from the served static fallback (2.0): with mediation started,
        // the default headless units (revenue 0.001, eCPM 1.0) could be cached first.
        initialize(manager, activity, startMediation = false)
        val first = manager.bidFloorCalculator.calculateBidFloor(AdType.INTERSTITIAL, 0)!!
        val second = manager.bidFloorCalculator.calculateBidFloor(AdType.INTERSTITIAL, 1)!!
        assertEquals(2.0, first.first, 1e-9)
        assertEquals(3.0, first.second, 1e-9)
        assertEquals(2.7, second.second, 1e-9)
    }
}
