/*
 * Runs X3M mediation end to end under Robolectric, against a config server whose JSON selects X3M
 * and lists one ad unit per format. It checks that the app key and tracked app events reach
 * XMediatorAds. It then waits for interstitial and rewarded fill, shows each ad and reads the data
 * passed to its close callback. Last, it checks that a cached banner is viewed only after
 * showBanner, and reads the banner's displayed size.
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
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** XMediator found through ServiceLoader, on the XMediator stand-in. */
@RunWith(RobolectricTestRunner::class)
class X3MMediationTest {
    /**
     * Both full-screen placements are enabled on the first session, and the ad unit IDs here are
     * the ones the assertions below expect.
     */
    private val server = startConfigServer(
        """{"mediation":"X3M","globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},
            "globalRewardedPlacementConfig":{"enabledOnFirstSession":true},
            "x3mConfig":{"appKey":"key-1","interstitialAdUnits":[{"adUnitId":"x-i"}],
              "rewardedAdUnits":[{"adUnitId":"x-r"}],"bannerAdUnits":[{"adUnitId":"x-b"}]}}""",
    )
    private val activity = activity()
    private val manager = WildlifeAdsManager(activity)

    @After
    fun stop() = server.stop()

    @Test
    fun xMediatorStartsCachesShowsAndCloses() {
        initialize(manager, activity)
        assertEquals("key-1", XMediatorAds.appId)
        manager.trackAppEvent("level_up", mapOf("level" to "3"))
        assertEquals("level_up", XMediatorAds.getEventTracker().tracked.last().name)
        // Both placements must report fill before either show call is made.
        await { manager.checkInterstitialAdFill("main") && manager.checkRewardedAdFill("bonus") }
        var closed: AdOpportunityData? = null
        manager.showInterstitialAd("main", onAdClosed = { closed = it })
        await { closed != null }
        assertEquals("x-i", closed!!.displayedAdInfos.single().adUnitId)
        // Clearing the result makes the next await wait for the rewarded close, not see the
        // earlier interstitial one.
        closed = null
        var rewarded = false
        manager.showRewardedAd("bonus", onAdClosed = { closed = it }, onAdComplete = { rewarded = true })
        await { closed != null }
        assertTrue(rewarded)
        // A loaded banner is displayed only once it is shown, with the slot's size as its creative's.
        await { events("ads:banner-cache-success").any { it.parameters["ad_unit"] == "x-b" } }
        // The banner is cached here but must not yet have a view-start event.
        assertTrue(events("ads:banner-view-start").none { it.parameters["ad_unit"] == "x-b" })
        manager.showBanner(BannerAutoPosition.BOTTOM)
        await { events("ads:banner-view-start").any { it.parameters["ad_unit"] == "x-b" } }
        assertEquals(320.0 to 50.0, manager.getDisplayedBannerSize()!!.creative.let { it.width to it.height })
    }
}
