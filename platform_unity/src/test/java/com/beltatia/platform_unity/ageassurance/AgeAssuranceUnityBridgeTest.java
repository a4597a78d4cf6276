/*
 * Tests that an age-signal request from Unity reaches the callback with Play's answer and leaves
 * the bridge's child, upper-age and resolution-status readers set. Each test queues one result or
 * error with AgeSignalsManagerFactory, then request() asks the bridge and waits for the first
 * recorded answer.
 */
package com.beltatia.platform_unity.ageassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.agesignals.AgeSignalsManagerFactory;

import localservers.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgeAssuranceUnityBridgeTest {
    private LocalHttpServer server;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer as one string so a test can compare the whole result in a single
     * assertEquals, for example "success 13 15 1" for lower age 13, upper age 15 and status 1.
     */
    private final IAgeAssuranceCallback callback = new IAgeAssuranceCallback() {
        @Override
        public void OnRequestAgeSignalsSuccess(int ageLower, int ageUpper, int verificationStatus) {
            answers.add("success " + ageLower + " " + ageUpper + " " + verificationStatus);
        }

        @Override
        public void OnRequestAgeSignalsFailure(int errorCode, String errorDescription) {
            answers.add("failure " + errorCode + " " + errorDescription);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Serves the geolocation reply locally and points both system properties at this server,
        // so initialize reaches it for geolocation and configuration.
        server = LocalHttpServer.start();
        server.serve("/geo", "{\"countryCode\":\"US\",\"regionCode\":\"TX\",\"timestempMili\":5}");
        System.setProperty("platform.geolocation.url", server.url("/geo"));
        System.setProperty("platform.config.url", server.url("/v1/configurations"));
        assertTrue(AgeAssuranceUnityBridge.initialize("player-1", "staging"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String request() throws InterruptedException {
        AgeAssuranceUnityBridge.requestAgeSignals(RuntimeEnvironment.getApplication(), callback);
        // Idles the main looper every 5 ms for up to 10 seconds until an answer arrives; if none
        // arrives, answers.get(0) throws and the test fails.
        for (long end = System.currentTimeMillis() + 10_000; answers.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    @Test
    public void supervisedPlayerReachesUnityAsAChild() throws Exception {
        AgeSignalsManagerFactory.setNextResult(1, 13, 15);

        assertEquals("success 13 15 1", request());
        // Idling once more shows that no second answer follows the first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertTrue(AgeAssuranceUnityBridge.isChild());
        assertEquals(15, AgeAssuranceUnityBridge.getAgeUpper());
        assertEquals(1, AgeAssuranceUnityBridge.getResolutionStatus());
    }

    @Test
    public void playErrorReachesUnityWithItsCode() throws Exception {
        AgeSignalsManagerFactory.setNextError(-3);

        // The Play error code reaches Unity unchanged as -3 with its description, and the bridge
        // then reports resolution status 2 instead of 1.
        assertEquals("failure -3 No available network is found.", request());
        assertFalse(AgeAssuranceUnityBridge.isChild());
        assertEquals(2, AgeAssuranceUnityBridge.getResolutionStatus());
    }
}
