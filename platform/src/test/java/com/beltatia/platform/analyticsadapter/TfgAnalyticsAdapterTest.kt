/*
 * Verifies that TfgAnalyticsAdapter lets the platform's AnalyticsManagerEngine run on top of the
 * legacy AnalyticsManager. Events sent through the engine reach listeners added to the adapter.
 * Header modifiers added to the adapter and header values set on the engine show up in the legacy
 * createHeader map. The test adds a recording listener, posts one event, removes a listener and
 * posts a second event, then checks what was recorded and what the legacy header holds.
 */
package com.beltatia.platform.analyticsadapter

import android.app.Activity
import com.beltatia.platform.services.analytics.AnalyticsHeaderModifier
import com.beltatia.platform.services.analytics.AnalyticsListener
import com.beltatia.platform.services.analytics.AnalyticsManagerEngine
import com.eldatec.libs.analytics.AnalyticsManager
import com.eldatec.libs.gdpr.GDPRHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TfgAnalyticsAdapterTest {
    private val posted = mutableListOf<String>()

    /**
     * Records each posted event as its name followed by the params map's toString, e.g.
     * "battle_end {rank=3}".
     */
    private inner class Recorder : AnalyticsListener() {
        override fun onEventPosted(eventName: String, params: Map<String, String>, dryRun: Boolean) {
            posted += "$eventName $params"
        }
        override fun onSessionEnded() {}
        override fun onSessionStarted() {}
    }

    @Test
    fun platformListenersAndHeadersGoThroughTheLegacyLibrary() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val legacy = AnalyticsManager.init(activity, GDPRHelper.getInstance()).withTopaz(true).finishInit()
        val adapter = TfgAnalyticsAdapter(legacy)
        val recorder = Recorder()

        // The platform's engine as AnalyticsDependencies makes it with an external (legacy) manager.
        val engine = AnalyticsManagerEngine(activity) { adapter }

        adapter.addListener(recorder)
        adapter.addHeaderModifier(AnalyticsHeaderModifier { it["platform"] = "yes" })
        engine.setHeaderModifier("WLSAccountId", "42")
        engine.onEvent("battle_end", mapOf("rank" to "3"), false)
        // Passes a new Recorder rather than the one added above; the assertion below expects
        // nothing recorded for the event sent after this call.
        adapter.removeListener(Recorder())
        engine.onEvent("after_remove", emptyMap(), false)

        assertEquals(listOf("battle_end {rank=3}"), posted)
        // Both the modifier added on the adapter and the value set through the engine end up in
        // the legacy library's header map.
        assertEquals("yes", legacy.createHeader()["platform"])
        assertEquals("42", legacy.createHeader()["WLSAccountId"])
    }
}
