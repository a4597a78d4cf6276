/*
 * Checks the start of initialization. A malformed player id stops initialize before any config
 * request and logs a failure reason. A valid id leads to a remote fetch whose query carries the
 * player id and the config scope. The fetched config is written to a cache file in the app's files
 * directory, and a config-fetch event reports a remote source with no cache hit.
 */
package adsmanager.core

import adsmanager.core.AdsTestSupport.activity
import adsmanager.core.AdsTestSupport.events
import adsmanager.core.AdsTestSupport.initialize
import adsmanager.core.AdsTestSupport.startConfigServer
import adsmanager.core.configuration.MediationId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WildlifeAdsManagerInitTest {
    /**
     * Only the mediation and log level are served, which is enough to complete initialization.
     */
    private val server = startConfigServer("""{"mediation":"HEADLESS","logLevel":"DEBUG"}""")

    @After
    fun stop() = server.stop()

    @Test
    fun playerIdMustBeUuid() {
        val activity = activity()
        val manager = WildlifeAdsManager(activity)
        // "not-a-uuid" is rejected before any request, so the server records no queries and no
        // config is set.
        initialize(manager, activity, playerId = "not-a-uuid")
        assertFalse(manager.initialized)
        assertNull(manager.adsConfig)
        assertEquals("invalid_player_id", events("ads:initialization-fail").single().parameters["failure_reason"])
        assertTrue(server.queries().isEmpty())
    }

    @Test
    fun configIsFetchedFromTheServerAndCached() {
        val activity = activity()
        val manager = WildlifeAdsManager(activity)
        initialize(manager, activity)
        assertEquals(MediationId.HEADLESS, manager.adsConfig?.mediation)
        val query = server.queries().first()
        assertTrue(query, query.contains("player_id=${AdsTestSupport.playerId}") && query.contains("configuration_scopes=ads-sdk"))
        // The cache file is named after the scope, "ads-sdk.json", inside a cache folder under
        // filesDir.
        val cached = File(activity.filesDir, "com.melvanex.platform.remoteconfigsdk.cache/ads-sdk.json")
        assertTrue(cached.readText().contains("HEADLESS"))
        val fetch = events("ads:config-fetch").single().parameters
        assertEquals("remote", fetch["config_source"])
        // The cache_hit flag is sent as the string "false", because this first fetch came from the
        // server.
        assertEquals("false", fetch["cache_hit"])
    }
}
