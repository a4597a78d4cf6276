/*
 * Runs AnalyticsManager against a LocalHttpServer, whose URL is handed over through the
 * "analytics.topaz.url" system property, and reads back the JSON bodies that server received.
 * setUp clears TopazClient and the manager singleton before each test. manager() builds the
 * manager, then starts and resumes the activity to open a session, and waits for TopazClient to be
 * ready. Uploads arrive asynchronously and may be split over several requests, so the checks poll
 * while idling the main looper and search every received body.
 */
package com.beltatia.platform.services.analytics

import android.app.Activity
import android.os.Looper
import com.beltatia.platform.services.analytics.topaz.TopazClient
import com.google.gson.JsonObject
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {
    private lateinit var server: LocalHttpServer
    private lateinit var controller: ActivityController<Activity>
    /**
     * Session lengths handed to the close listener, in the order the calls were made. The
     * failed-upload test expects exactly one.
     */
    private val closedSessions = mutableListOf<Double>()

    @Before
    fun setUp() {
        server = LocalHttpServer.start()
        // The property is set before any manager is built, so every upload in the test goes to
        // this server.
        System.setProperty("analytics.topaz.url", server.url("/topaz/upload"))
        TopazClient.resetInternalState()
        AnalyticsManager.instance = null
        controller = Robolectric.buildActivity(Activity::class.java).create()
    }

    @After
    fun tearDown() = server.stop()

    /** Builds the manager as the legacy Unity API does, then starts the activity (a session). */
    private fun manager(): IAnalyticsManager {
        val manager = AnalyticsManager.init(controller.get())
            .withTopaz(true)
            .withTopazAppId("app-1")
            .withAccountId("account-7")
            .withSessionCloseListener(object : OnSessionCloseListener() {
                override fun OnUploadCloseEventWithSessionLength(sessionLength: Double) {
                    closedSessions += sessionLength
                }
            })
            .finishInit()
        // Lets work that finishInit posted to the main looper run before the activity starts.
        shadowOf(Looper.getMainLooper()).idle()
        controller.start().resume()
        // Tests only send events after this returns, so their events belong to an open session.
        idleUntil { TopazClient.isInitialized() }
        return manager
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 5 ms each round. The final
     * assertTrue turns a timeout into a test failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /**
     * Turns one upload body into the objects of its "events" array.
     */
    private fun events(body: String) = JsonParser.parseString(body).asJsonObject.getAsJsonArray("events").map { it.asJsonObject }

    /**
     * An event whose name is missing or JSON null matches no name.
     */
    private fun named(events: List<JsonObject>, name: String) = events.filter { it.get("name")?.takeIf { n -> !n.isJsonNull }?.asString == name }

    @Test
    fun eventsSentBeforeAndDuringTheSessionReachTheEndpoint() {
        // Before any session the event is kept and sent once a session opens.
        AnalyticsManager.init(controller.get()).withTopaz(true).withTopazAppId("app-1").finishInit()
            .sendEvent("early", mapOf("a" to "1", "empty" to ""))
        // The "early" event was sent from a manager made before manager() opened any session.
        val manager = manager()
        manager.sendEvent("battle_end", mapOf("rank" to "3"))
        manager.trackScreen("lobby")
        manager.triggerAllEventsUpload()
        // The session's own upload may go first: read every upload that reached the endpoint.
        val uploaded = { server.received().flatMap { events(it) } }
        // Waits until all three names appear in the uploads, whichever request carried each of
        // them.
        idleUntil { listOf("early", "battle_end", "lobby").all { named(uploaded(), it).isNotEmpty() } }

        // Only the last upload's app id and header are checked.
        val body = JsonParser.parseString(server.received().last()).asJsonObject
        assertEquals("app-1", body.get("app_id").asString)
        assertEquals("account-7", body.getAsJsonObject("header").get("WLSAccountId").asString)
        val events = uploaded()
        val early = named(events, "early").single().getAsJsonObject("attributes")
        // The event sent while no session was open is marked with event_sent_on_closed_session
        // "true".
        assertEquals("true", early.get("event_sent_on_closed_session").asString)
        assertTrue("an empty value is dropped", !early.has("empty"))
        assertEquals("3", named(events, "battle_end").single().getAsJsonObject("attributes").get("rank").asString)
        assertEquals(1, named(events, "lobby").size)
    }

    @Test
    fun aFailedUploadKeepsTheEventsAndTheCloseIsReportedOnceDelivered() {
        val manager = manager()
        manager.sendEvent("kept", mapOf("n" to "1"))
        // With the server stopped, this upload fails, so "kept" has to stay queued.
        server.stop()
        manager.triggerAllEventsUpload()
        // Gives the failing attempt time to run before the server is replaced.
        Thread.sleep(300)

        server = LocalHttpServer.start()
        // A restarted server may have a new URL, so the property is set again before the next
        // upload.
        System.setProperty("analytics.topaz.url", server.url("/topaz/upload"))
        // Pausing and stopping the activity closes the session. That triggers the upload that
        // should carry both the queued event and the close event.
        controller.pause().stop()
        idleUntil { closedSessions.isNotEmpty() }

        val all = server.received().flatMap { events(it) }
        // "kept" is delivered exactly once after the failed attempt, and exactly one close event
        // reaches the server.
        assertEquals(1, named(all, "kept").size)
        assertEquals(1, all.count { it.get("type").asString == "close" })
        // The close listener was called once, only after delivery, and reported a non-negative
        // length.
        assertTrue(closedSessions.single() >= 0.0)
    }
}
