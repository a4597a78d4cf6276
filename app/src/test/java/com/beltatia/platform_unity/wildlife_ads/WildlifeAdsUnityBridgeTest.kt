/*
 * Drives the ads bridge as Unity does, against a local configuration server that serves HEADLESS
 * mediation. initialize serves the config, points the SDK at the server, installs a fresh activity
 * as Unity's current one and waits for the ready callback. Each test then shows ads or banners and
 * checks the strings its callbacks appended to calls. After each test the server stops, the forced
 * mediation error is cleared and the singleton's manager and initialized flag are reset by
 * reflection.
 */
package com.beltatia.platform_unity.wildlife_ads

import adsmanager.core.analytics.DebugAnalyticsEventStore
import adsmanager.core.debug.AnalyticsEventDetailsActivity
import adsmanager.core.debug.SdkDebugHooks
import adsmanager.core.mediation.AdUnderlayActivity
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import localservers.AdsConfigurationServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ads jobs as Unity drives them through the bridge, on the headless test mediation. */
@RunWith(RobolectricTestRunner::class)
class WildlifeAdsUnityBridgeTest {
    private val bridge = WildlifeAdsUnityBridge
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, stopped in stop.
     */
    private val server = AdsConfigurationServer.start()
    private val calls = mutableListOf<String>()

    /**
     * Records only the placement, so calls reads as a trace of the callbacks in order.
     */
    private val adInfo = IAdCallbacks.AdInfoCallback { placement, _, _, _, _, _, _, _, _ -> calls += "info $placement" }
    private val displayed = object : IAdCallbacks.DisplayedCallback {
        override fun onError(p: String, m: Int, r: Double, t: Int, o: String, s: String, ci: String, cr: String, d: String, code: Int, message: String) {
            calls += "error $p $code"
        }
        override fun onSuccess(p: String, m: Int, r: Double, t: Int, o: String, s: String, ci: String, cr: String, d: String) {
            calls += "shown $p"
        }
    }

    @After
    fun stop() {
        server.stop()
        SdkDebugHooks.INSTANCE.forceMediationError = false
        // The bridge is a process-wide singleton, as in the game; each test starts it afresh.
        for (name in listOf("wildlifeAdsManager", "isInitialized")) {
            // The names must match the bridge's own fields; if a field is renamed,
            // getDeclaredField throws here.
            WildlifeAdsUnityBridge::class.java.getDeclaredField(name).apply { isAccessible = true }
                .set(bridge, if (name == "isInitialized") false else null)
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper every 10 ms; on timeout the assertion
     * shows the calls recorded so far.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(calls.toString(), condition())
    }

    private fun initialize(placements: String = ""): Activity {
        // placements is spliced into the JSON object after mediation, so it must start with a
        // comma, as the daily cap test's global interstitial config does.
        server.serve("ads-sdk", """{"mediation":"HEADLESS"$placements}""")
        System.setProperty("ads.configuration.url", server.url())
        // Cleared so that the debug console test sees only events from this run.
        DebugAnalyticsEventStore.getShared().clearEvents()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        var done = false
        val rewarded = IAdsDelegateCallbacks.AdRewardedCallback { _, _, placement, _, _, _, _, _, _ -> calls += "rewarded $placement" }
        // The arguments are positional: only the rewarded delegate callback and the ready Runnable
        // are given, and the rest are null, false or 0.
        bridge.initialize(
            "dorsavan", "development", "6f1c0a4e-2b7d-4c3e-9a51-0d3f2b8e7c11",
            null, null, null, null, null, rewarded, null, null, null, null, null, null,
            false, 0, 0, Runnable { done = true },
        )
        await { done }
        return activity
    }

    @Test
    fun initializeFetchesTheConfigAndStartsTheMediation() {
        initialize()
        // single() requires exactly one configuration fetch, and it must carry the player id
        // passed to initialize.
        assertTrue(server.queries().single().contains("player_id=6f1c0a4e-2b7d-4c3e-9a51-0d3f2b8e7c11"))
        await { bridge.isInterstitialAdUnitLoaded("interstitialAdId") }
        assertEquals("interstitialAdId", bridge.getInterstitialAdUnitIds())
    }

    @Test
    fun aForcedMediationErrorOfTheDebugHooksFailsTheStart() {
        SdkDebugHooks.INSTANCE.forceMediationError = true
        initialize()
        // The start still completes, since done was awaited, but no interstitial unit is reported.
        assertEquals("", bridge.getInterstitialAdUnitIds())
    }

    @Test
    fun interstitialsAreShownUntilTheDailyCapAnswersWithItsReason() {
        initialize(""","globalInterstitialPlacementConfig":{"maxImpressionsPerDay":1,"maxImpressionsPerDayEnabled":true}""")
        await { bridge.checkInterstitialAdFill("level_end") }
        bridge.showInterstitialAd("level_end", null, adInfo, displayed, arrayOf(), arrayOf(), 0, 0)
        await { "info level_end" in calls }
        assertEquals(listOf("shown level_end", "info level_end"), calls)
        // With maxImpressionsPerDay 1 and one impression shown, 1 view is allowed and 0 remain;
        // the reset falls within the 86_400 seconds of a day.
        assertEquals(1, bridge.getMaxViews("level_end", 1))
        assertEquals(0, bridge.getRemainingViews("level_end", 1))
        assertTrue(bridge.isMaxImpressionsPerDayEnabled("level_end", 1))
        assertTrue(bridge.getSecondsToResetImpressionCount("level_end") in 1..86_400)
        // Over the cap, this show must answer with an error callback carrying code 5 instead of
        // showing.
        bridge.showInterstitialAd("level_end", null, adInfo, displayed, arrayOf(), arrayOf(), 0, 0)
        await { "error level_end 5" in calls }
    }

    @Test
    fun aRewardedAdEarnsItsRewardBeforeItCloses() {
        initialize()
        await { bridge.checkRewardedAdFill("revive") }
        // Unity's completion callback is the close, as for an interstitial; its reward callback the reward.
        val completion = IAdCallbacks.AdInfoCallback { placement, _, _, _, _, _, _, _, _ -> calls += "closed $placement" }
        val reward = IAdCallbacks.AdInfoCallback { placement, _, _, _, _, _, _, _, _ -> calls += "reward $placement" }
        bridge.showRewardedAd("revive", null, completion, reward, displayed, arrayOf(), arrayOf(), 0, 0)
        await { "closed revive" in calls }
        // The delegate's rewarded callback and Unity's reward callback both fall after shown and
        // before the close.
        assertEquals(listOf("shown revive", "rewarded revive", "reward revive", "closed revive"), calls)
    }

    @Test
    fun theBannerShowsAtItsPositionAndReportsItsSize() {
        val activity = initialize()
        bridge.showBanner(3)
        // Waits until the size array has its 12 entries and a positive width, which can come only
        // after the banner is laid out.
        await { bridge.getDisplayedBannerSize().let { it.size == 12 && it[0] > 0 } }
        val size = bridge.getDisplayedBannerSize()
        assertArrayEquals(doubleArrayOf(320.0, 50.0), size.copyOfRange(0, 2), 0.0)
        // At the bottom: the offset is the host's height less the banner's.
        assertEquals(activity.window.decorView.height - 50.0, size[9], 1.0)
        bridge.hideBanner()
        // Once the banner is hidden, the bridge reports an empty array.
        assertEquals(0, bridge.getDisplayedBannerSize().size)
    }

    @Test
    fun backToBackAdsRunBehindTheUnderlayUntilItsCloseButton() {
        initialize(
            ""","interstitialPlacementConfigs":{"level_up":{"backToBackConfig":{"enabled":true,"thresholdType":"fixed","fixedThresholdValue":0.0,"secondsToSkip":1}}},""" +
                """"testMediationConfig":{"interstitialAdUnits":{"i-1":{"adUnitId":"i-1","adType":"interstitial"},"i-2":{"adUnitId":"i-2","adType":"interstitial"}}}""",
        )
        // Both back-to-back units must be loaded before the show so that the second ad can follow
        // the first.
        await { bridge.isInterstitialAdUnitLoaded("i-1") && bridge.isInterstitialAdUnitLoaded("i-2") }
        bridge.showInterstitialAd("level_up", null, adInfo, displayed, arrayOf(), arrayOf(), 0, 0)
        var intent: Intent? = null
        // The intent is kept once found, so later polls do not take another started activity.
        // Robolectric records the start but creates nothing, hence the build below.
        await { intent = intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        val underlay = Robolectric.buildActivity(AdUnderlayActivity::class.java, intent).setup().get()
        await { "info level_up" in calls }
        // The close button is pressed on each poll until the underlay is finishing.
        await { AdUnderlayActivity.handleCloseButtonClick(underlay, null); underlay.isFinishing }
    }

    @Test
    fun theDebugConsoleOpensTheDetailsOfAnAnalyticsEvent() {
        initialize()
        // The latest dialog is looked up again before the second click, so that click reaches
        // whichever dialog the first one left on top.
        bridge.showDebugView()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The clicks are expected to have started the details activity; Robolectric only records
        // the intent, so the activity is built from it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val details = Robolectric.buildActivity(AnalyticsEventDetailsActivity::class.java, intent).setup().get()
        assertTrue(intent.getStringExtra("event_name")!!.startsWith("ads:"))
        assertEquals(intent.getStringExtra("event_name"), details.findViewById<TextView>(adsmanager.core.R.id.event_name_value)!!.text.toString())
        val rows = details.findViewById<android.widget.LinearLayout>(adsmanager.core.R.id.parameters_container)!!.childCount
        // One row for each parameter, matching the count carried in the intent's parameter_count
        // extra.
        assertEquals(intent.getIntExtra("parameter_count", -1), rows)
    }
}
