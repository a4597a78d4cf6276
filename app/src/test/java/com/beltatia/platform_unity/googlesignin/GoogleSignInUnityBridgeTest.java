/*
 * Drives Google sign-in through the static bridge as Unity would: it initializes with a callback
 * that appends each outcome to calls, signs in, then signs out. It then checks the order of the
 * callbacks and the token the bridge holds.
 */
package com.beltatia.platform_unity.googlesignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.credentials.CredentialManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInUnityBridgeTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void signInWithTheManifestClientIdThenSignOut() throws InterruptedException {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertTrue(GoogleSignInUnityBridge.initialize(activity, new IGoogleSignInCallback() {
            @Override public void OnSignInSuccess(String googleId, String idToken) { calls.add("in " + googleId + " " + idToken); }
            @Override public void OnSignInFailure(String errorMessage) { calls.add("failed"); }
            @Override public void OnSignOutSuccess() { calls.add("out"); }
            @Override public void OnSignOutFailure(String errorMessage) { calls.add("out failed"); }
        }));
        // The account set here is what the sign-in is expected to report back as the Google id and
        // token.
        CredentialManager.setAccount("user-1", "id-token-1");

        assertTrue(GoogleSignInUnityBridge.signIn());
        // Polls for up to 5 seconds, idling the main looper every 5 ms, until the first callback
        // lands.
        for (long end = System.currentTimeMillis() + 5_000; calls.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clearing the account before getIdToken shows that the token is held by the bridge from
        // the sign-in, not read again.
        CredentialManager.setAccount(null, null);
        assertEquals("id-token-1", GoogleSignInUnityBridge.getIdToken());
        assertTrue(GoogleSignInUnityBridge.signOut());
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one success and then one sign-out; any failure callback would have added an
        // entry.
        assertEquals("[in user-1 id-token-1, out]", calls.toString());
        // After sign-out the held token is gone.
        assertEquals(null, GoogleSignInUnityBridge.getIdToken());
    }
}
