/*
 * Tests SingularImpl's start gate and its global-property queue, using an identification built
 * from the application context. Each test makes its own SingularStartGate, so start state is not
 * shared between tests.
 */
package com.beltatia.platform.services.singular

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
    fun singularStartsOncePerProcess() {
        val gate = SingularStartGate()
        // A gate already marked as started makes initialize fail with ALREADY_INITIALIZED.
        gate.markStarted("key")
        assertEquals(Outcome.Failure(PlatformSingularFailure.ALREADY_INITIALIZED), singular(gate).initialize())
    }

    @Test
    fun withoutItsKeyNothingStartsAndPropertiesWaitInAQueueOfFive() {
        val gate = SingularStartGate()
        val singular = singular(gate)

        // Initialize succeeds, yet the gate stays unstarted.
        assertEquals(Outcome.Success(Unit), singular.initialize())
        assertFalse(gate.hasStarted)
        (1..5).forEach { assertTrue(singular.setGlobalProperty("k$it", "v", false)) }
        // Five properties fill the queue, so a sixth new key is refused.
        assertFalse(singular.setGlobalProperty("k6", "v", false))
        // An existing key is replaced only when the third argument is true. globalProperties then
        // shows the new value.
        assertFalse(singular.setGlobalProperty("k1", "w", false))
        assertTrue(singular.setGlobalProperty("k1", "w", true))
        assertEquals("w", singular.globalProperties["k1"])
    }
}
