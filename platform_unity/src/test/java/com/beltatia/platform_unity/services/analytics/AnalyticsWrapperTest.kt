/*
 * Exercises the legacy AnalyticsWrapper API under Robolectric, with uploads sent to a local HTTP
 * server named by the analytics.topaz.url property. Each test first resets TopazClient,
 * AnalyticsManager.instance and AnalyticsWrapper.instance, so no client or session carries over
 * from an earlier test. Sessions open and close through an activity controller's lifecycle.
 * idleUntil() pumps the main looper until a condition holds or ten seconds pass. The first test
 * inspects the uploaded JSON bodies; the second checks that closing a session without a callback
 * raises no uncaught exception.
 */
package com.beltatia.platform_unity.services.analytics

import android.app.Activity
import android.os.Looper
import com.beltatia.platform.services.analytics.AnalyticsManager
import com.beltatia.platform.services.analytics.topaz.TopazClient
import com.google.gson.JsonParser
import localservers.LocalHttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsWrapperTest {
    /**
     * JUnit creates a new instance of the class for each test, so each test gets its own server,
     * which tearDown stops.
     */
    private val server = LocalHttpServer.start()

    @Before
    fun setUp() {
        System.setProperty("analytics.topaz.url", server.url("/topaz/upload"))
        TopazClient.resetInternalState()
        AnalyticsManager.instance = null
        AnalyticsWrapper.instance = null
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Sleeps 5 ms between rounds so worker threads can make progress. The final assertion fails
     * the test if the deadline passed first.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    @Test
    fun legacyApiSendsEventsWithUnityHeaderAndExtraDataAndReportsTheClosedSession() {
        // Only created here, so Init runs before the activity starts. The later start and resume
        // are what open the session counted below.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val closed = mutableListOf<Double>()

        // The lambda collects each value the wrapper reports for a closed session. The test later
        // requires exactly one, and that it is not negative.
        AnalyticsWrapper.Init(controller.get(), false, "app-1", "account-7", "fi-guid", "current-guid",
            "2024-05-06T07:08:09Z", "1.2", "12", false, { closed += it }, "player")
        AnalyticsWrapper.SetHeader(mapOf("level" to "7"))
        AnalyticsWrapper.SetExtraData(mapOf("build" to "b1"))
        // Idled before the activity starts, so anything Init posted to the main looper runs before
        // the lifecycle events arrive.
        shadowOf(Looper.getMainLooper()).idle()
        controller.start().resume()
        idleUntil { TopazClient.isInitialized() }
        assertEquals(1, AnalyticsWrapper.GetSessionCount())
        // The names and values arrays are paired by index, so the uploaded attributes must map
        // rank to "3".
        AnalyticsWrapper.LogEvent("battle_end", arrayOf("rank"), arrayOf("3"), 1, false)
        AnalyticsWrapper.TrackScreen("lobby")
        // Pausing and stopping the activity closes the session, which leads to the closed-session
        // callback waited for next.
        controller.pause().stop()
        idleUntil { closed.isNotEmpty() }

        val bodies = server.received().map { JsonParser.parseString(it).asJsonObject }
        val events = bodies.flatMap { it.getAsJsonArray("events").map { e -> e.asJsonObject } }
        // The name check tolerates events whose name is missing or JSON null. single() fails if
        // battle_end was uploaded more than once or not at all.
        val battle = events.single { it.get("name")?.takeIf { n -> !n.isJsonNull }?.asString == "battle_end" }.getAsJsonObject("attributes")
        assertEquals("3", battle.get("rank").asString)
        assertEquals("b1", battle.get("build").asString)
        // Only the last body's header is checked for the level set through SetHeader.
        assertEquals("7", bodies.last().getAsJsonObject("header").get("level").asString)
        assertTrue(closed.single() >= 0.0)
    }

    @Test
    fun theShortInitUploadsTheClosedSessionWithoutACallback() {
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread without its own handler are collected here rather
        // than ending the run. The finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            val controller = Robolectric.buildActivity(Activity::class.java).create()
            AnalyticsWrapper.Init(controller.get(), false)
            shadowOf(Looper.getMainLooper()).idle()
            controller.start().resume()
            idleUntil { TopazClient.isInitialized() }
            controller.pause().stop()
            // A body containing "close" marks the uploaded session close.
            idleUntil { server.received().any { it.contains("\"close\"") } }
            // The session-close listener runs on the upload worker right after the upload.
            Thread.sleep(500)
            assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
