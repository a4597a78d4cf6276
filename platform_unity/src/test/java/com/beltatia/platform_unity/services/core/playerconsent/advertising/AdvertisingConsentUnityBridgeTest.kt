/*
 * Runs the advertising consent flow as Unity starts it and checks the JSON snapshot the callback
 * receives when the flow settles. setUp resets the bridge's static state and registers a callback
 * that records every settled and privacy-options-closed error code, so each test sees only its own
 * results. settledFlow() sets up a UnityPlayerActivity, starts the flow and advances the main
 * looper's clock two seconds. It then requires exactly one settled snapshot.
 */
package com.beltatia.platform_unity.services.core.playerconsent.advertising

import android.os.Looper
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdvertisingConsentUnityBridgeTest {
    private val settled = mutableListOf<String>()
    private val closed = mutableListOf<String>()

    @Before
    fun setUp() {
        AdvertisingConsentUnityBridge.resetForTest()
        AdvertisingConsentUnityBridge.registerCallback(object : IAdvertisingConsentCallback {
            override fun OnFlowSettled(errorCode: String) { settled += errorCode }
            override fun OnPrivacyOptionsClosed(errorCode: String) { closed += errorCode }
        })
    }

    /** Runs the flow as Unity starts it: presentation may take 10 s, the host is looked for every 1 s. */
    private fun settledFlow(debugForceEea: Boolean): JSONObject {
        // Set up before start(), so a host activity already exists when the flow first looks for
        // one.
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        AdvertisingConsentUnityBridge.start(10_000, 1_000, 5_000, 3, "InvalidOperation", debugForceEea)
        // Two seconds of looper time lets the flow settle here, well inside the 10 s presentation
        // limit. settled.single() fails if the flow settled zero times or more than once.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        return JSONObject(settled.single())
    }

    @Test
    fun consentFormInTheEeaIsShownThenPrivacyOptionsOpen() {
        val snapshot = settledFlow(debugForceEea = true)
        // The trace lists each step in order. Consent info reported as Required is what leads to
        // the form being loaded and shown before the flow settles.
        assertEquals("[\"RequestConsentInfo\",\"ConsentInfo:Required\",\"FormLoad\",\"FormShow\",\"Settled\"]", snapshot.getJSONArray("trace").toString())
        assertTrue(snapshot.getBoolean("privacyOptionsRequired"))
        // The form's consent, as UMP wrote it to the app's preferences.
        assertEquals("Granted", snapshot.getString("outcome"))
        assertTrue(snapshot.getBoolean("gdprApplies") && snapshot.getString("tcString").isNotEmpty())
        assertTrue(AdvertisingConsentUnityBridge.isPrivacyOptionsRequired())

        AdvertisingConsentUnityBridge.showPrivacyOptions()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one close is reported, and its error code is empty.
        assertEquals(listOf(""), closed)
    }

    @Test
    fun outsideTheEeaTheFlowSettlesNotApplicable() {
        val snapshot = settledFlow(debugForceEea = false)
        assertEquals("NotApplicable", snapshot.getString("outcome"))
        assertEquals(false, snapshot.getBoolean("gdprApplies"))
    }

    @Test
    fun withNoActivityTheFlowSettlesNoPresenterOnceThePresentationTimeoutIsSpent() {
        UnityPlayer.currentActivity = null
        // The presentation timeout is 1000 ms, with the host looked for every 250 ms. Idling 1100
        // ms lets the whole timeout pass. With no current activity, the flow then settles
        // Unavailable with the error code NoPresenter.
        AdvertisingConsentUnityBridge.start(1_000, 250, 5_000, 3, "", false)
        shadowOf(Looper.getMainLooper()).idleFor(1_100, TimeUnit.MILLISECONDS)

        val snapshot = JSONObject(settled.single())
        assertEquals("Unavailable", snapshot.getString("outcome"))
        assertEquals("NoPresenter", snapshot.getJSONObject("error").getString("code"))
    }
}
