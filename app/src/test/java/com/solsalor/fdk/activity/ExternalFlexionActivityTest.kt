/*
 * Checks that a sign-in cancelled with no result intent still finishes the activity with
 * RESULT_CANCELED and a result intent whose auth-result extra is 0. The default of -1 makes a
 * missing extra fail the check.
 */
package com.solsalor.fdk.activity

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExternalFlexionActivityTest {
    @Test
    fun aCancelledSignInWithoutAResultIntentAnswersCancelledAndFinishes() {
        val activity = Robolectric.buildActivity(ExternalFlexionActivity::class.java).setup().get()
        activity.onActivityResult(7731, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(0, shadowOf(activity).resultIntent.getIntExtra("FlexionStartupReceiver.AuthResult", -1))
    }
}
