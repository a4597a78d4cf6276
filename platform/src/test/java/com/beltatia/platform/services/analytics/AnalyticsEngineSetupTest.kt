/*
 * Checks that an engine configuration built from a Robolectric identification gets its Topaz app
 * id and first-install id, and that a second setup call gives back the engine the first one made.
 * TopazClient and the AnalyticsManager singleton are reset first, so no engine from an earlier
 * test is found.
 */
package com.beltatia.platform.services.analytics

import android.app.Activity
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.services.analytics.topaz.TopazClient
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsEngineSetupTest {
    @Test
    fun theEngineIsConfiguredOnceFromIdentification() {
        TopazClient.resetInternalState()
        AnalyticsManager.instance = null
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val identification = (IdentificationComposer.INSTANCE.make(activity, "battle-royale", PlatformEnvironment.STAGING, null)
            as Outcome.Success).value as Identification

        // An empty app id falls back to the identification's project id. The result then gets the
        // "android-" prefix, as the next assertion checks.
        val fromProject = AnalyticsEngineConfiguration.Companion(null).from(identification, "", false)
        assertEquals("android-" + identification.projectId, fromProject.topazAppId)
        // A bare id such as "123" gets the prefix. An id that already starts with "android-" is
        // kept as it is, so the prefix is never doubled.
        assertEquals("android-123", AnalyticsEngineConfiguration.Companion(null).from(identification, "123", false).topazAppId)
        assertEquals("android-123", AnalyticsEngineConfiguration.Companion(null).from(identification, "android-123", false).topazAppId)
        // The first-install id is the identification's device id.
        assertEquals(identification.deviceId, fromProject.firstInstallId)

        val engine = AnalyticsEngineSetup.configureIfNeeded(activity, fromProject, null, null)
        // A second setup updates the running engine instead of making another.
        assertSame(engine, AnalyticsEngineSetup.configureIfNeeded(activity, AnalyticsEngineConfiguration.Companion(null).from(identification, "other", true), null, null))
        // Even after the second setup with app id "other", the header still carries the
        // identification's account id.
        assertEquals(identification.player.accountId, (engine as AnalyticsManager).createHeader()["WLSAccountId"])
    }
}
