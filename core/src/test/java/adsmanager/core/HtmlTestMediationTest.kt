/*
 * These tests check the HTML test mediation, where an ad's page is shown in a dialog's WebView and
 * talks back through a JavaScript interface named "Android". The first test goes through the
 * manager: it loads the rewarded unit, shows it, finds the page in the dialog and drives reward
 * and close through that interface. The second test builds the interstitial and rewarded adapters
 * by hand, without ever loading them. It then checks that calling show reports AdNotReady for the
 * adapter's own unit.
 */
package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.api.AdError
import adsmanager.core.api.AdOpportunityData
import adsmanager.core.api.AdType
import adsmanager.core.configuration.AdUnitConfig
import adsmanager.core.configuration.WildAdUnitConfig
import adsmanager.core.mediation.IWildFullScreenAdListener
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.wildMediation.WildInterstitialAd
import adsmanager.core.mediation.wildMediation.WildInterstitialAdapter
import adsmanager.core.mediation.wildMediation.WildRewardedAd
import adsmanager.core.mediation.wildMediation.WildRewardedAdapter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The HTML test mediation: ads load, show their page in a dialog, and close through the page's bridge. */
@RunWith(RobolectricTestRunner::class)
class HtmlTestMediationTest {
    /**
     * A single rewarded unit is configured. The global rewarded config lets placements that are
     * not configured, such as "shop", show on the first session.
     */
    private val server = startConfigServer(
        """{"mediation":"TEST_MEDIATION","globalRewardedPlacementConfig":{"enabledOnFirstSession":true},
            "testMediationConfig":{"rewardedAdUnits":{
              "html-r":{"adUnitId":"html-r","adType":"rewardedVideo","loadDelayMs":10,"showDelayMs":10}}}}""",
    )
    private val activity = activity()

    @After
    fun stop() = server.stop()

    @Test
    fun rewardedPageRewardsAndCloses() {
        val manager = WildlifeAdsManager(activity)
        initialize(manager, activity)
        await { manager.isRewardedAdUnitLoaded("html-r") }
        var rewarded: AdOpportunityData? = null
        var closed: AdOpportunityData? = null
        manager.showRewardedAd("shop", onAdComplete = { rewarded = it }, onAdClosed = { closed = it })
        // The dialog is created asynchronously after the show call, so the test waits for it to be
        // showing.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Walks the view tree depth-first, collecting every WebView. Views that are neither
        // WebViews nor groups add nothing.
        fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()
        // single() also checks that the dialog holds exactly one page.
        val page = webViews(ShadowDialog.getLatestDialog().window!!.decorView).single()
        // The loaded HTML must contain the reward call, so a real page can grant the reward
        // itself.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("Android.onRewardEarned()"))
        // The bridge object's type is not visible here, so its methods are found and called by
        // reflection.
        val bridge = shadowOf(page).getJavascriptInterface("Android")
        // The reward is sent before the close, so onAdComplete has run by the time onAdClosed
        // fires and the later check on rewarded can pass.
        bridge.javaClass.getMethod("onRewardEarned").invoke(bridge)
        bridge.javaClass.getMethod("closeAd").invoke(bridge)
        await { closed != null }
        assertEquals("html-r", rewarded?.displayedAdInfos?.single()?.adUnitId)
    }

    @Test
    fun anAdShownBeforeItLoadedReportsThatItIsNotReady() {
        // These adapters are built directly and never loaded, so show is called on ads that are
        // not ready.
        val interstitial = WildAdUnitConfig("html-i", AdType.INTERSTITIAL, showDelayMs = 0)
        val rewarded = WildAdUnitConfig("html-r", AdType.REWARDED, showDelayMs = 0)
        for (adapter in listOf(
            WildInterstitialAdapter(AdUnitConfig("html-i"), interstitial, WildInterstitialAd(interstitial), activity),
            WildRewardedAdapter(AdUnitConfig("html-r"), rewarded, WildRewardedAd(rewarded), activity),
        )) {
            var failure: Pair<AdError, WildAdInfo>? = null
            // Only display failures matter to this test. Every other callback is a no-op.
            adapter.show(object : IWildFullScreenAdListener {
                override fun onAdLoaded(adInfo: WildAdInfo) {}
                override fun onAdDisplayed(adInfo: WildAdInfo, isCallbackFromInit: Boolean) {}
                override fun onAdRewarded(adInfo: WildAdInfo) {}
                override fun onAdDisplayFailed(error: AdError, adInfo: WildAdInfo) { failure = error to adInfo }
                override fun onAdClicked(adInfo: WildAdInfo) {}
                override fun onAdClosed(adInfo: WildAdInfo) {}
            }, "shop", activity)
            // The failure callback may arrive asynchronously, so it is awaited for each adapter in
            // turn.
            await { failure != null }
            assertTrue(failure!!.first is AdError.AdNotReady)
            // The failure's ad info must name the adapter's own unit, not an empty or shared one.
            assertEquals(adapter.adUnitConfig.adUnitId, failure!!.second.adUnitId)
        }
    }
}
