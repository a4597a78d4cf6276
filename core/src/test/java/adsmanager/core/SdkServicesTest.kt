/*
 * These tests cover the services around the SDK: config fetch retries, the disk-cache fallback,
 * telemetry export, custom and excluded event parameters, consent storage, and the query
 * parameters sent with the config request. A config server and a telemetry collector run locally
 * for each test. The collector's URL must be published as a system property before any manager is
 * built. Tests that need different server behavior change it before initialize, through outage,
 * remove or serve. They then inspect server.queries(), logged events or the collector's received
 * payloads.
 */
package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.await
import adsmanager.core.AdsTestSupport.events
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.configuration.ConfigSource
import adsmanager.core.configuration.MediationId
import adsmanager.core.internal.utils.ConsentManager
import localservers.LocalHttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Config fetch retries and fallbacks, telemetry export, event params, consent and config params. */
@RunWith(RobolectricTestRunner::class)
class SdkServicesTest {
    /**
     * The collector's base URL is stored as a system property when the test instance is built, so
     * it exists before any manager reads it.
     */
    private val collector = LocalHttpServer.start().also { System.setProperty("ads.telemetry.collector.url", it.url("")) }
    private val server = startConfigServer(
        """{"mediation":"HEADLESS","telemetryConfig":{"eventSamplingRate":1.0,"flushIntervalMs":10000}}""",
    )
    private val activity = activity()

    @After
    fun stop() {
        server.stop()
        collector.stop()
    }

    @Test
    fun configFetchIsRetriedAfterAnOutage() {
        // The first config request fails. Two recorded queries therefore mean one failure plus one
        // successful retry, and the source is still REMOTE.
        server.outage(1)
        val manager = WildlifeAdsManager(activity)
        initialize(manager, activity)
        assertEquals(MediationId.HEADLESS, manager.adsConfig?.mediation)
        assertEquals(2, server.queries().size)
        assertEquals(ConfigSource.REMOTE, manager.getConfigController().currentSource)
    }

    @Test
    fun diskCacheServesWhenTheServerFails() {
        val first = WildlifeAdsManager(activity)
        initialize(first, activity)
        // The first manager has already written the config to disk. Removing the scope makes the
        // second fetch fail, so the second manager must read the disk cache.
        server.remove("ads-sdk")
        val second = WildlifeAdsManager(activity)
        initialize(second, activity)
        assertEquals(MediationId.HEADLESS, second.adsConfig?.mediation)
        assertEquals(ConfigSource.DISK_CACHE, second.getConfigController().currentSource)
    }

    @Test
    fun telemetryIsExportedToTheCollector() {
        // Replaces the served config with one that also has an interstitial unit, so a view_start
        // event can be produced and exported.
        server.serve(
            "ads-sdk",
            """{"mediation":"HEADLESS","telemetryConfig":{"eventSamplingRate":1.0,"flushIntervalMs":10000},
                "globalInterstitialPlacementConfig":{"enabledOnFirstSession":true},"testMediationConfig":{"interstitialAdUnits":
                {"i-1":{"adUnitId":"i-1","adType":"interstitial","revenue":0.01,"loadDelayMs":10,"showDelayMs":10}}}}""",
        )
        val manager = WildlifeAdsManager(activity)
        initialize(manager, activity)
        // The init event carries its duration, not its start time, and the configuration's source.
        val init = events("ads:initialization-success").single().parameters
        // The duration is in milliseconds and must fall between 0 and 60 000. A start timestamp
        // would be far larger than that.
        assertTrue(init["initialization_duration"].toString().toLong() in 0..60_000)
        assertEquals(ConfigSource.REMOTE.value, init["config_source"])
        await { manager.checkInterstitialAdFill("main") }
        manager.showInterstitialAd("main")
        // Waits up to 20 000 ms, longer than the 10 000 ms flush interval, so at least one flush
        // can reach the collector.
        await(20_000L) { collector.received().any { it.contains("wildlife.ads.sdk.view_start") } }
        val export = collector.received().first { it.contains("wildlife.ads.sdk.view_start") }
        // Attributes are exported as key/value pairs whose value is wrapped in a stringValue
        // object. The raw export is passed as the failure message.
        assertTrue(export, export.contains(""""key":"config_source","value":{"stringValue":"remote"}"""))
        assertTrue(export, export.contains(""""key":"ad_type","value":{"stringValue":"interstitial"}"""))
        // The ad network must be resolved to a real name, not left as "unknown".
        assertFalse(export, export.contains(""""key":"ad_network","value":{"stringValue":"unknown"}"""))
    }

    @Test
    fun customParamsJoinEventsAndExcludedOnesLeave() {
        val manager = WildlifeAdsManager(activity)
        // Both settings are made before initialize, so they already apply to the initialization
        // event.
        manager.setCustomEventParams(mapOf("ab_group" to "b"))
        manager.setExcludedEventParams(setOf("device_form_factor"))
        initialize(manager, activity)
        val params = events("ads:initialization-success").single().parameters
        assertEquals("b", params["ab_group"])
        assertFalse(params.containsKey("device_form_factor"))
    }

    @Test
    fun consentIsStoredAndReported() {
        val manager = WildlifeAdsManager(activity)
        manager.setUserConsent(true)
        assertTrue(ConsentManager.getUserConsent())
        // A consent change is logged as an event, with the boolean written as the string "true".
        assertEquals("true", events("ads:user-consent-update").last().parameters["user_consent"])
        manager.setUserConsent(false)
        assertFalse(ConsentManager.getUserConsent())
    }

    @Test
    fun metadataReachesTheConfigRequest() {
        val manager = WildlifeAdsManager(activity)
        // The "&" must reach the query percent-encoded as %26. Otherwise it would split the
        // segment name into a second parameter.
        manager.getMetadata().segmentName = "whales&dolphins"
        manager.getMetadata().iapTotalSpendUSDCents = 499
        initialize(manager, activity)
        val query = server.queries().first()
        assertTrue(query, query.contains("user_metadata_segment_name=whales%26dolphins") && query.contains("user_metadata_iap_total_spend_usd_cents=499"))
    }

    @Test
    fun onlyAllowedConfigParamsReachTheRequest() {
        val manager = WildlifeAdsManager(activity)
        // Only keys on the allowed list are sent: "attribution_source" passes, "free_text" is
        // dropped.
        manager.setConfigParams(mapOf("attribution_source" to "store", "free_text" to "x"))
        initialize(manager, activity)
        val query = server.queries().first()
        assertTrue(query, query.contains("attribution_source=store"))
        assertFalse(query, query.contains("free_text"))
    }
}
