/*
 * Checks that a device token reaches the retriever's callback only after FirebaseApp has been
 * initialized. The first updateDeviceToken(), made before initialization, delivers nothing even
 * after the main looper idles. The second delivers exactly one non-empty token.
 */
package com.beltatia.platform_unity.services.androidnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenRetrieverTest {
    @Test
    public void theTokenReachesTheCallbackOnlyOnceFirebaseIsInitialized() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> tokens = new ArrayList<>();
        DeviceTokenRetriever retriever = DeviceTokenRetriever.getDeviceTokenRetrieverImpl(context);
        retriever.setTokenRetrievedCallback(tokens::add);

        retriever.updateDeviceToken();
        // Idling the main looper runs whatever the request posted, so an empty list here means no
        // token was produced, not that one is still pending.
        ShadowLooper.idleMainLooper();
        assertEquals(0, tokens.size());

        FirebaseApp.initializeApp(context);
        retriever.updateDeviceToken();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
    }
}
