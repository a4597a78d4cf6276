/*
 * Builds PlacementManager through an initialized WildlifeAdsManager from a served config in which
 * each named placement sets a single rule. It then checks which AdError, if any, canShowPlacement
 * returns. Rules that depend on earlier impressions are set up by calling adClosed and
 * incrementImpressionCount directly, without showing any ad. A null result from canShowPlacement
 * means the placement may show.
 */
package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.api.AdError
import adsmanager.core.api.AdType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PlacementManager.canShowPlacement as the SDK builds it, with placement configs from the configuration API. */
@RunWith(RobolectricTestRunner::class)
class PlacementRulesTest {
    /**
     * Each placement changes one rule against the global config, so each check isolates that rule.
     * "main" is not listed and gets only the global first-session setting.
     */
    private val server = startConfigServer(
        """{"mediation":"HEADLESS",
            "globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},
            "interstitialPlacementConfigs":{
              "off":{"enabled":false},
              "capped":{"maxImpressionsPerDay":1,"maxImpressionsPerDayEnabled":true},
              "timed":{"enableTimerBetweenImpressions":true,"minIntervalBetweenImpressions":60},
              "return":{"triggerWhenBackFromBackground":true,"minTimeOnBackground":120}}}""",
    )
    private val activity = activity()
    private val manager = WildlifeAdsManager(activity)

    @After
    fun stop() = server.stop()

    @Test
    fun placementRules() {
        initialize(manager, activity)
        val placements = manager.placementManager
        assertNull(placements.canShowPlacement("main", AdType.INTERSTITIAL))
        assertTrue(placements.canShowPlacement("off", AdType.INTERSTITIAL) is AdError.DisabledPlacement)
        // No background time has passed since start, so the 120-second minimum is not met.
        assertTrue(placements.canShowPlacement("return", AdType.INTERSTITIAL) is AdError.NotEnoughTimeInBackground)

        // Recording a close starts the 60-second interval, so an immediate second check breaks it.
        placements.adClosed("timed", AdType.INTERSTITIAL)
        assertTrue(placements.canShowPlacement("timed", AdType.INTERSTITIAL) is AdError.BreaksIntervalRule)

        // With a cap of 1, the remaining views go from 1 to 0 after one counted impression, and
        // the next check then hits the daily limit.
        assertEquals(1, manager.getRemainingViews("capped", AdType.INTERSTITIAL))
        placements.incrementImpressionCount("capped")
        assertEquals(0, manager.getRemainingViews("capped", AdType.INTERSTITIAL))
        assertTrue(placements.canShowPlacement("capped", AdType.INTERSTITIAL) is AdError.DailyLimitReached)
    }

    @Test
    fun payingUsersSeeNoInterstitials() {
        initialize(manager, activity)
        // The paying-user flag is set after initialize and still takes effect on the next check.
        manager.getMetadata().payingUser = true
        assertTrue(manager.placementManager.canShowPlacement("main", AdType.INTERSTITIAL) is AdError.BreaksPayingUserRule)
    }
}
