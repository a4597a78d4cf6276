package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.mediation.strategies.AdStrategy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rewarded priority over back-to-back interstitials. */
@RunWith(RobolectricTestRunner::class)
class BackToBackTest {
    private fun unit(id: String, type: String, revenue: Double) =
        """"$id":{"adUnitId":"$id","adType":"$type","revenue":$revenue,"loadDelayMs":10,"showDelayMs":10}"""

    private val server = startConfigServer(
        """{"mediation":"HEADLESS","globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},
            "testMediationConfig":{
              "interstitialAdUnits":{${unit("i-1", "interstitial", 0.01)},${unit("i-2", "interstitial", 0.01)}},
              "rewardedAdUnits":{${unit("r-1", "rewardedVideo", 0.019)}}},
            "interstitialPlacementConfigs":{
              "chain":{"backToBackConfig":{"enabled":true,"secondsToSkip":0}},
              "prefer":{"backToBackConfig":{"enabled":true,"secondsToSkip":0},"adTypeSwapConfig":{"enabled":true},
                "preferRewardedOverBackToBackConfig":{"enabled":true,"percentageThresholdValue":0.1}}}}""",
    )
    private val activity = activity()
    private val manager = WildlifeAdsManager(activity)

    @After
    fun stop() = server.stop()

    private fun ready() {
        initialize(manager, activity)
        await { manager.getPrioritizedInterstitialAds().size == 2 && manager.checkRewardedAdFill("any") }
    }

    @Test
    fun rewardedWithinTheThresholdIsPreferredOverBackToBack() {
        ready()
        var closed: AdOpportunityData? = null
        manager.showInterstitialAd("prefer", onAdClosed = { closed = it })
        await { closed != null }
        assertEquals(AdStrategy.SWAP_AD, closed!!.impressionStrategy)
        assertEquals("r-1", closed!!.displayedAdInfos.single().adUnitId)
    }
}
