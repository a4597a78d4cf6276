/*
 * Runs the LevelPlay integration, found through ServiceLoader, end to end through
 * WildlifeAdsManager. The served levelPlayConfig supplies the app key and one interstitial, one
 * rewarded and one banner unit. The single test checks that the key reaches LevelPlay's init
 * request. It then shows the interstitial and then the rewarded ad, reusing one closed variable,
 * and checks the reward callback. Last, it checks that a cached banner is only displayed after
 * showBanner, at a 320 by 50 creative size.
 */
package adsmanager.core.mediation

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.events
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.WildlifeAdsManager
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.BannerAutoPosition
import com.unity3d.mediation.LevelPlay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Unity LevelPlay found through ServiceLoader, on the LevelPlay stand-in. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayMediationTest {
    /**
     * Unlike the test mediation, units are given as arrays of adUnitId objects under
     * levelPlayConfig.
     */
    private val server = startConfigServer(
        """{"mediation":"LEVEL_PLAY","globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},
            "globalRewardedPlacementConfig":{"enabledOnFirstSession":true},
            "levelPlayConfig":{"appKey":"key-1","interstitialAdUnitsConfigs":[{"adUnitId":"lp-i"}],
              "rewardedAdUnitsConfigs":[{"adUnitId":"lp-r"}],"bannerAdUnitsConfigs":[{"adUnitId":"lp-b"}]}}""",
    )
    private val activity = activity()
    private val manager = WildlifeAdsManager(activity)

    @After
    fun stop() = server.stop()

    @Test
    fun levelPlayStartsCachesShowsAndCloses() {
        initialize(manager, activity)
        // The app key from the served config must be passed to LevelPlay's init request.
        assertEquals("key-1", LevelPlay.getInitRequest().appKey)
        await { manager.checkInterstitialAdFill("main") && manager.checkRewardedAdFill("bonus") }
        var closed: AdOpportunityData? = null
        manager.showInterstitialAd("main", onAdClosed = { closed = it })
        await { closed != null }
        assertEquals("lp-i", closed!!.displayedAdInfos.single().adUnitId)
        // Clears the variable so the next await waits for the rewarded ad's own close, not the
        // earlier one.
        closed = null
        var rewarded = false
        manager.showRewardedAd("bonus", onAdClosed = { closed = it }, onAdComplete = { rewarded = true })
        await { closed != null }
        assertTrue(rewarded)
        // A loaded banner is displayed only once it is shown, with the slot's size as its creative's.
        await { events("ads:banner-cache-success").any { it.parameters["ad_unit"] == "lp-b" } }
        // The banner is cached but not yet displayed, because showBanner has not been called.
        assertTrue(events("ads:banner-view-start").none { it.parameters["ad_unit"] == "lp-b" })
        manager.showBanner(BannerAutoPosition.BOTTOM)
        await { events("ads:banner-view-start").any { it.parameters["ad_unit"] == "lp-b" } }
        // The displayed creative is 320 by 50, read as a (width, height) pair of doubles.
        assertEquals(320.0 to 50.0, manager.getDisplayedBannerSize()!!.creative.let { it.width to it.height })
    }
}
