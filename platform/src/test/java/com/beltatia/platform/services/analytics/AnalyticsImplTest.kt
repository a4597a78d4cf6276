/*
 * Drives AnalyticsImpl over a legacy manager wrapped in TfgAnalyticsAdapter. One sequence checks
 * one-time initialization, reserved identifiers, the event blocklist and a listener that throws.
 * Listener results are collected as text. Identifiers are read back from the legacy manager's
 * header rather than from AnalyticsImpl.
 */
package com.beltatia.platform.services.analytics

import android.app.Activity
import com.beltatia.platform.analyticsadapter.TfgAnalyticsAdapter
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.analytics.AnalyticsEventBlocklist
import com.beltatia.platform.api.analytics.AnalyticsEventListener
import com.beltatia.platform.api.analytics.AnalyticsOptions
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import com.eldatec.libs.gdpr.GDPRHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsImplTest {
    @Test
    fun blocklistReservedIdentifiersAndFailingListeners() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val identification = (IdentificationComposer.INSTANCE.make(activity, "battle-royale", PlatformEnvironment.STAGING, null)
            as Outcome.Success).value as Identification
        val legacy = com.eldatec.libs.analytics.AnalyticsManager.init(activity, GDPRHelper.getInstance()).withTopaz(true).finishInit()
        val received = mutableListOf<String>()
        // This listener throws on every event and is placed before the recording one. Events that
        // still reach the recording listener show that one failing listener does not stop the
        // others.
        val failing = AnalyticsEventListener { _, _, _ -> throw IllegalStateException("listener down") }
        val recording = AnalyticsEventListener { name, params, immediate -> received += "$name $params $immediate" }
        // Composed as AnalyticsComposer does with an external (legacy) manager.
        val analytics = AnalyticsImpl(
            AnalyticsDependencies(activity, identification, false, null, null, TfgAnalyticsAdapter(legacy)),
            AnalyticsOptions(listOf(failing, recording)),
        )

        // The first initialize succeeds. Calling it again returns the ALREADY_INITIALIZED failure
        // instead of a second success.
        assertEquals(Outcome.Success(Unit), analytics.initialize())
        assertEquals(Outcome.Failure(AnalyticsFailure.ALREADY_INITIALIZED), analytics.initialize())
        // WLSAccountId is a reserved identifier, so this value is dropped. The header assertions
        // below expect the identification's account id, while the unreserved "clan" is stored.
        analytics.setIdentifier("WLSAccountId", "someone-else")
        analytics.setIdentifier("clan", "red")
        // The blocklist is applied before either event is sent, so "blocked" never reaches a
        // listener.
        analytics.applyBlocklist(AnalyticsEventBlocklist(listOf("blocked")))
        analytics.sendEvent("blocked", mapOf("a" to "1"), false)
        analytics.sendEvent("kept", mapOf("a" to "1"), true)

        // Only "kept" arrives. It is formatted as the name, the params map and the immediate flag,
        // so the flag passed to sendEvent is delivered unchanged.
        assertEquals(listOf("kept {a=1} true"), received)
        val header = legacy.createHeader()
        assertEquals(identification.player.accountId, header["WLSAccountId"])
        assertEquals("red", header["clan"])
        assertTrue(analytics.isInitialized())
    }
}
