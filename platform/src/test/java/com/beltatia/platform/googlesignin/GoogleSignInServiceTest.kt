/*
 * Exercises GoogleSignInService against CredentialManager under Robolectric, with the account
 * CredentialManager hands back set per test through setAccount. The signIn helper starts a sign-in
 * and pumps the main looper until either callback appends a line to answers, then returns that
 * line, so tests compare plain strings such as "ok id token". tearDown clears the account so none
 * carries over to the next test.
 */
package com.beltatia.platform.googlesignin

import android.app.Activity
import android.os.Looper
import androidx.credentials.CredentialManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleSignInServiceTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val answers = mutableListOf<String>()

    @After
    fun tearDown() = CredentialManager.setAccount(null, null)

    private fun signIn(service: GoogleSignInService): String {
        val before = answers.size
        service.signIn(activity, { id, token -> answers += "ok $id $token" }, { answers += "failed $it" })
        // Waits up to five seconds for a new answer; if none arrives, answers.last() returns an
        // older entry or throws on an empty list.
        val deadline = System.currentTimeMillis() + 5_000
        while (answers.size == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answers.last()
    }

    @Test
    fun withoutAnAccountSignInFailsAndStaysSignedOut() {
        val service = GoogleSignInService(activity, "web-client")

        // The failure callback gets the error text, which in this case repeats the same message on
        // both sides of the colon.
        assertEquals("failed No credentials available: No credentials available", signIn(service))
        assertFalse(service.isSignedIn())
        assertNull(service.getIdToken())
    }

    @Test
    fun aSignedInSessionAnswersWithoutThePicker() {
        val service = GoogleSignInService(activity, "web-client")
        CredentialManager.setAccount("user-1", "token-1")
        // The first sign-in succeeds with the account set above; clearing the account right after
        // means the second call can only succeed from the session the service kept.
        signIn(service)
        CredentialManager.setAccount(null, null)

        assertEquals("ok user-1 token-1", signIn(service))
        assertTrue(service.isSignedIn())
    }
}
