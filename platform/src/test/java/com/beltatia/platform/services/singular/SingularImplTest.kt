package com.beltatia.platform.services.singular

import android.content.pm.PackageManager
import android.os.Bundle
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import com.singular.sdk.Singular
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SingularImplTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun singular(gate: SingularStartGate): SingularImpl {
        val identification = (IdentificationComposer.INSTANCE.make(app, "battle-royale", PlatformEnvironment.STAGING, null)
            as Outcome.Success).value as Identification
        // As the composer's default dependencies, with a start gate of this test's own.
        return SingularImpl(PlatformSingularDependencies(app, identification, null, null, null, gate, null, null, 216, null))
    }

    @Test
    fun startedSingularSendsEventsAndTracksAttribution() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = Bundle().apply {
            putString(SingularImpl.API_KEY_META_DATA, "key")
            putString(SingularImpl.API_SECRET_META_DATA, "secret")
        }
        val gate = SingularStartGate()
        val singular = singular(gate)
        var changes = 0

        assertEquals(Outcome.Success(Unit), singular.initialize())
        assertTrue(gate.hasStarted)
        assertEquals(Outcome.Failure(PlatformSingularFailure.ALREADY_INITIALIZED), singular(gate).initialize())
        singular.attributionChangedEvent.subscribe(this) { _: SingularImplTest, _: Unit -> changes++ }
        singular.sendEvent("level_up", mapOf("level" to 3))
        Singular.reportDeviceAttribution(mapOf("network" to "ads-net", "campaign_name" to "summer", "creative" to "c1"))
        assertEquals("ads-net", singular.attributionSource)
        assertEquals("summer", singular.attributionCampaign)
        singular.forceAttributionValues("camp", "creative-2", "source-2")

        assertEquals("source-2", singular.attributionSource)
        assertEquals("creative-2", singular.attributionCreative)
        assertEquals(2, changes)
        assertTrue(Singular.events.last().startsWith("level_up {\"level\":3}"))
    }

    @Test
    fun withoutItsKeyNothingStartsAndPropertiesWaitInAQueueOfFive() {
        val gate = SingularStartGate()
        val singular = singular(gate)

        assertEquals(Outcome.Success(Unit), singular.initialize())
        assertFalse(gate.hasStarted)
        (1..5).forEach { assertTrue(singular.setGlobalProperty("k$it", "v", false)) }
        assertFalse(singular.setGlobalProperty("k6", "v", false))
        assertFalse(singular.setGlobalProperty("k1", "w", false))
        assertTrue(singular.setGlobalProperty("k1", "w", true))
        assertEquals("w", singular.globalProperties["k1"])
    }
}
