/*
 * Runs the AppLovin MAX integration, found through ServiceLoader, through WildlifeAdsManager, with
 * Amazon APS set up for the interstitial slot. Consent must be set before initialize, because it
 * decides whether APS bids are requested. The first test shows the interstitial, rewarded and
 * banner ads without consent and checks that the waterfall has no APS entry. The second test
 * grants consent and checks that an APS bid leads the interstitial's waterfall summary.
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
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppLovin MAX found through ServiceLoader, on the MAX stand-in. */
@RunWith(RobolectricTestRunner::class)
class MaxMediationTest {
    /**
     * The packageNameOverride must reach the MAX SDK settings. The apsConfig only sets an
     * interstitial slot, so only interstitial loads can carry an Amazon bid.
     */
    private val server = startConfigServer(
        """{"mediation":"MAX","globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},
            "globalRewardedPlacementConfig":{"enabledOnFirstSession":true},
            "maxConfig":{"sdkKey":"key-1","interstitialAdUnits":[{"adUnitId":"max-i"}],
              "rewardedAdUnits":[{"adUnitId":"max-r"}],"bannerAdUnits":[{"adUnitId":"max-b"}],
              "packageNameOverride":"com.example.other"},
            "apsConfig":{"enabled":true,"appKey":"aps-key","interstitialSlotUuid":"slot-i"}}""",
    )
    private val activity = activity()
    private val manager = WildlifeAdsManager(activity)

    @After
    fun stop() = server.stop()

    @Test
    fun maxStartsCachesShowsAndCloses() {
        // Consent is refused before initialize, so APS is never started for this run.
        manager.setUserConsent(false)
        initialize(manager, activity)
        val sdk = AppLovinSdk.getInstance(activity)
        assertEquals("key-1", sdk.initializationConfiguration.sdkKey)
        // The override is passed as a MAX extra parameter under the key "package_name_override".
        assertEquals("com.example.other", sdk.settings.extraParameters["package_name_override"])
        await { manager.checkInterstitialAdFill("main") && manager.checkRewardedAdFill("bonus") }
        var closed: AdOpportunityData? = null
        manager.showInterstitialAd("main", onAdClosed = { closed = it })
        await { closed != null }
        assertEquals("max-i", closed!!.displayedAdInfos.single().adUnitId)
        // Without consent APS stays off: MAX runs its auction without an Amazon bid.
        assertFalse(closed!!.displayedAdInfos.single().waterfallParams["max_waterfall"]!!.contains("APS"))
        closed = null
        var rewarded = false
        manager.showRewardedAd("bonus", onAdClosed = { closed = it }, onAdComplete = { rewarded = true })
        await { closed != null }
        assertTrue(rewarded)
        manager.showBanner(BannerAutoPosition.BOTTOM)
        await { events("ads:banner-view-start").any { it.parameters["ad_unit"] == "max-b" } }
    }

    @Test
    fun apsPreBidReachesTheMaxAuctionWithConsent() {
        // Granting consent before initialize both enables APS and is forwarded to MAX's privacy
        // settings.
        manager.setUserConsent(true)
        initialize(manager, activity)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        await { manager.checkInterstitialAdFill("main") }
        var closed: AdOpportunityData? = null
        manager.showInterstitialAd("main", onAdClosed = { closed = it })
        await { closed != null }
        // The Amazon bid was handed to the MAX ad as a local extra parameter before its load.
        assertTrue(closed!!.displayedAdInfos.single().waterfallParams["max_waterfall"]!!.startsWith("APS:loaded:"))
    }
}
