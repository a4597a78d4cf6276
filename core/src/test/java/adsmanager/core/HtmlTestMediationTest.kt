package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.api.AdOpportunityData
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
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()
        val page = webViews(ShadowDialog.getLatestDialog().window!!.decorView).single()
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("Android.onRewardEarned()"))
        val bridge = shadowOf(page).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("onRewardEarned").invoke(bridge)
        bridge.javaClass.getMethod("closeAd").invoke(bridge)
        await { closed != null }
        assertEquals("html-r", rewarded?.displayedAdInfos?.single()?.adUnitId)
    }
}
