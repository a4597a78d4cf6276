package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.events
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.api.AdError
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.api.BannerAutoPosition
import adsmanager.core.mediation.strategies.AdStrategy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Caching and showing through WildlifeAdsManager and MediationController with the headless test mediation. */
@RunWith(RobolectricTestRunner::class)
class HeadlessShowTest {
    private fun unit(id: String, type: String, revenue: Double) =
        """"$id":{"adUnitId":"$id","adType":"$type","revenue":$revenue,"loadDelayMs":10,"showDelayMs":10}"""

    private val server = startConfigServer(
        """{"mediation":"HEADLESS","globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},
            "globalRewardedPlacementConfig":{"enabledOnFirstSession":true},
            "testMediationConfig":{
              "interstitialAdUnits":{${unit("i-1", "interstitial", 0.01)}},
              "rewardedAdUnits":{${unit("r-1", "rewardedVideo", 0.05)}},
              "bannerAdUnits":{${unit("b-1", "banner", 0.001)}}},
            "interstitialPlacementConfigs":{"swap":{"adTypeSwapConfig":{"enabled":true}}}}""",
    )
    private val activity = activity()
    private val manager = WildlifeAdsManager(activity)

    @After
    fun stop() = server.stop()

    @Test
    fun interstitialIsCachedShownAndCounted() {
        initialize(manager, activity)
        await { manager.checkInterstitialAdFill("main") }
        var closed: AdOpportunityData? = null
        var shown: AdError? = AdError.AdNotReady()
        manager.showInterstitialAd("main", onAdClosed = { closed = it }, onAdFailedToShow = { _, error -> shown = error })
        await { closed != null }
        assertEquals(null, shown)
        assertEquals(AdStrategy.DEFAULT, closed!!.impressionStrategy)
        assertEquals("i-1", closed!!.displayedAdInfos.single().adUnitId)
        await { manager.placementManager.getPlacementState("main", AdType.INTERSTITIAL)!!.dailyImpressionCount == 1 }
        assertTrue(events("ads:view-start").isNotEmpty() && events("ads:view-close").isNotEmpty())
    }

    @Test
    fun rewardedIsShownAndCountedPerPlacement() {
        initialize(manager, activity)
        await { manager.checkRewardedAdFill("bonus") }
        var closed: AdOpportunityData? = null
        manager.showRewardedAd("bonus", onAdClosed = { closed = it })
        await { closed != null }
        assertEquals(AdType.REWARDED, closed!!.placementAdType)
        await { manager.placementManager.getPlacementState("bonus", AdType.REWARDED)!!.dailyImpressionCount == 1 }
        assertFalse(manager.isShowingFullScreenAd())
    }

    @Test
    fun interstitialSwapsToTheRicherRewarded() {
        initialize(manager, activity)
        await { manager.checkInterstitialAdFill("swap") && manager.checkRewardedAdFill("bonus") }
        var closed: AdOpportunityData? = null
        manager.showInterstitialAd("swap", onAdClosed = { closed = it })
        await { closed != null }
        assertEquals(AdStrategy.SWAP_AD, closed!!.impressionStrategy)
        assertEquals("r-1", closed!!.displayedAdInfos.single().adUnitId)
    }

    @Test
    fun bannerIsLoadedAndShownOnTheActivity() {
        initialize(manager, activity)
        manager.showBanner(BannerAutoPosition.BOTTOM)
        await { events("ads:banner-view-start").isNotEmpty() }
        assertEquals("b-1", events("ads:banner-cache-success").first().parameters["ad_unit"])
        assertNotNull(manager.getDisplayedBannerSize())
    }

    @Test
    fun opportunityAnalytics() {
        val id = manager.createAdOpportunity(AdType.REWARDED, "shop", mapOf("item" to "coins"))
        val opened = events("ads:view-opportunity").single().parameters
        assertEquals(id, opened["opportunity_id"])
        assertEquals("coins", opened["item"])
        manager.logOpportunityFailed(id, AdType.REWARDED, "shop", "player left")
        assertEquals(id, events("ads:view-opportunity-fail").single().parameters["opportunity_id"])
    }

    @Test
    fun showWithoutReadyAdFails() {
        var failure: AdError? = null
        manager.showInterstitialAd("main", onAdFailedToShow = { _, error -> failure = error })
        await { failure != null }
        assertTrue(failure is AdError.ConfigNotReady)
    }
}
