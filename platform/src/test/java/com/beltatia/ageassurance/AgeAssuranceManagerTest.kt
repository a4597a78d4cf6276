/*
 * Drives AgeAssuranceManager end to end under Robolectric. A LocalHttpServer serves the
 * geolocation and remote configuration endpoints, and the code under test finds their URLs through
 * system properties set before each test. AgeSignalsManagerFactory is primed with the next Play
 * answer. Each test calls config, geo and setNextResult before building the manager. The request
 * helper then starts a request and pumps the main looper until onResult fires, while every
 * analytics event the manager emits lands in events for the assertions.
 */
package com.beltatia.ageassurance

import android.os.Looper
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import localservers.LocalHttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgeAssuranceManagerTest {
    private lateinit var server: LocalHttpServer
    private val events = mutableListOf<Pair<String, Map<String, String>>>()

    @Before
    fun setUp() {
        server = LocalHttpServer.start()
        System.setProperty("platform.geolocation.url", server.url("/geo"))
        System.setProperty("platform.config.url", server.url("/v1/configurations"))
        // defaultAdIdSwapper is a top-level object shared by every test in the JVM, so its switch
        // is reset here; a test that expects a swap relies on the manager turning it back on.
        AdIdSwapperKt.defaultAdIdSwapper.isIdentifierSwapEnabled = false
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Nests the given settings under configurations and then age-assurance-sdk, the key whose
     * contents the tests below change to steer the manager.
     */
    private fun config(body: String) = server.serve("/v1/configurations", """{"configurations":{"age-assurance-sdk":$body}}""")

    private fun geo(country: String, region: String) =
        server.serve("/geo", """{"countryCode":"$country","regionCode":"$region","timestempMili":5}""")

    /** Runs a request as the Unity bridge makes the manager, and returns what onResult got. */
    private fun request(manager: AgeAssuranceManager, signals: MutableList<Any?> = mutableListOf()): Pair<ResolutionStatus, Throwable?> {
        var outcome: Pair<ResolutionStatus, Throwable?>? = null
        manager.requestAgeSignals(RuntimeEnvironment.getApplication(), { s, lower, upper -> signals.addAll(listOf(s, lower, upper)) },
            { status, error -> outcome = status to error })
        // Polls for up to ten seconds, idling the main looper on each pass so callbacks posted to
        // it can run; if the deadline passes with no result, the !! below throws and fails the
        // test.
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return outcome!!
    }

    /**
     * Every event the manager sends is appended to events as a name and params pair, so
     * events.last() is the most recent one.
     */
    private fun manager() = AgeAssuranceManager("player-1", PlatformEnvironment.fromValue("staging"), IAnalytics { n, p -> events += n to p })

    @Test
    fun supervisedPlayerInAllowedRegionIsChildAndSwapsTheAdId() {
        config("""{"regionAllowlist":[{"country":"US","region":"TX"}]}""")
        geo("US", "TX")
        // Primes the next Play answer; the assertion below expects it to arrive as SUPERVISED with
        // lower bound 13 and upper bound 15.
        AgeSignalsManagerFactory.setNextResult(1, 13, 15)
        val manager = manager()
        val signals = mutableListOf<Any?>()

        assertEquals(ResolutionStatus.RESOLVED to null, request(manager, signals))
        assertEquals(listOf(AgeVerificationStatus.SUPERVISED, 13, 15), signals)
        assertTrue(manager.isChild())
        assertTrue(manager.isLimitingAdIdentifier())
        // Once the swap is on, the intercepted getId returns the replaced identifier instead of
        // the device's own.
        assertEquals("00000000-0000-0000-0000-000000000000", AdIdSwapperKt.interceptGetId())
        val resolved = events.last()
        assertEquals("age-assurance:AgeSignalsResolved", resolved.first)
        // Allowlist entries are reported as country/region, so the single US/TX entry becomes
        // "US/TX"; all params are strings, hence "true" for isChild.
        assertEquals("US/TX", resolved.second["configRegionAllowlist"])
        assertEquals("TX", resolved.second["geoRegionCode"])
        assertEquals("true", resolved.second["isChild"])
    }

    @Test
    fun outsideTheAllowlistPlayIsNotAskedAndOnlyTheForcedSwapApplies() {
        config("""{"forceAdIdSwap":true,"regionAllowlist":[{"country":"US","region":"TX"}]}""")
        geo("FR", "IDF")
        // Play is primed, but FR/IDF is outside the US/TX allowlist, so the manager should not
        // ask; isChild false and a null upper bound show the primed answer was never read.
        AgeSignalsManagerFactory.setNextResult(1, 0, 12)
        val manager = manager()

        assertEquals(ResolutionStatus.RESOLVED, request(manager).first)
        assertFalse(manager.isChild())
        assertNull(manager.getAgeUpper())
        // The identifier is still limited because forceAdIdSwap is set in the configuration, even
        // though the player is not treated as a child.
        assertTrue(manager.isLimitingAdIdentifier())
    }
}
