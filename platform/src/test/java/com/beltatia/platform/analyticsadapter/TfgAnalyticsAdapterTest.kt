package com.beltatia.platform.analyticsadapter

import android.app.Activity
import com.beltatia.platform.services.analytics.AnalyticsHeaderModifier
import com.beltatia.platform.services.analytics.AnalyticsListener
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

        adapter.addListener(recorder)
        adapter.addHeaderModifier(AnalyticsHeaderModifier { it["platform"] = "yes" })
        adapter.sendEvent("battle_end", mapOf("rank" to "3"))
        adapter.removeListener(Recorder())
        adapter.sendEvent("after_remove")

        assertEquals(listOf("battle_end {rank=3}"), posted)
        assertEquals("yes", legacy.createHeader()["platform"])
    }
}
