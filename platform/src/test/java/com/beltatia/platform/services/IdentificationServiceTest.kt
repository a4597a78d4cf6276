/*
 * Checks identification composed over the Robolectric application context, where each make call
 * counts as a new session over the same stored install. The session count and first-session flag
 * advance, while the install id and account id stay the same. Setting a player announces it
 * through playerUpdatedEvent and stores it for the next make. The previous session's start time is
 * also kept for the next session.
 */
package com.beltatia.platform.services

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.services.identification.IdentificationInternal
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentificationServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Each call is one app start over the storage of this test's application; Robolectric provides
     * a fresh application per test, so the first call in a test sees a first session.
     */
    private fun make(): IdentificationInternal =
        (IdentificationComposer.INSTANCE.make(context, "game", PlatformEnvironment.STAGING, null) as Outcome.Success).value

    @Test
    fun eachStartIsANewSessionOfTheSameInstall() {
        val first = make()
        assertTrue(first.isFirstSession)
        assertEquals(1L, first.sessionCount)
        val second = make()
        assertFalse(second.isFirstSession)
        assertEquals(2L, second.sessionCount)
        assertEquals(first.firstInstall.gameInstallId, second.firstInstall.gameInstallId)
        assertEquals(first.player.accountId, second.player.accountId)
    }

    @Test
    fun aNewPlayerIsAnnouncedAndKeptForTheNextSession() {
        val identification = make()
        val announced = ArrayList<Player>()
        // Collects each player announced after this subscription.
        identification.playerUpdatedEvent.subscribe(this) { _: Any?, player: Any? -> announced += player as Player }
        val player = Player("account-7", "token-7", null, "")
        assertTrue(identification.setPlayer(player) is Outcome.Success)
        assertEquals(listOf("account-7"), announced.map { it.accountId })
        // A new make reads the stored player back, so the token set above survives into the next
        // session.
        assertEquals("token-7", make().player.authenticationToken)
    }

    @Test
    fun theNextSessionRemembersWhenThisOneStarted() {
        make()
        // Session starts are kept in whole seconds.
        Thread.sleep(1_100)
        val second = make()
        // The third start's previous-session time must equal the second start's current time,
        // which shows the second session's start was stored and read back.
        assertEquals(second.currentSessionStartEpochMillis, make().previousSessionStartEpochMillis)
    }
}
