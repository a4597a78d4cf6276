package com.beltatia.platform_unity.services.androidnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenRetrieverTest {
    @Test
    public void tokenReachesTheCallbackOnceFirebaseIsUp() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> tokens = new ArrayList<>();
        DeviceTokenRetriever retriever = DeviceTokenRetriever.getDeviceTokenRetrieverImpl(app);
        retriever.setTokenRetrievedCallback(tokens::add);

        retriever.updateDeviceToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tokens.isEmpty());

        FirebaseApp.initializeApp(app);
        retriever.updateDeviceToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
    }
}
