/*
 * Drives the analytics bridges the way Unity would. It builds the platform from a JSON config
 * whose authentication, configuration, telemetry and upload endpoints point at local servers, set
 * as system properties before each test. build() creates the platform and brings an activity to
 * the foreground. await() pumps the main looper and polls until a condition holds, and upCalled()
 * searches the recorded native up-calls by prefix. UnityNatives.calls is static, shared state, so
 * it is cleared in setup and again before each assertion that expects no up-calls.
 */
package com.beltatia.platform_unity.services.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.unity3d.player.UnityNatives;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import localservers.LocalAuthenticationServer;
import localservers.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform built from Unity's JSON with analytics, then its bridges; Singular's is in the app's tests. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUnityBridgeTest {
    private LocalAuthenticationServer auth;
    private LocalHttpServer services;

    /**
     * Points the platform's endpoints at this test's servers before any test calls build(). The
     * recorded up-calls are cleared because the static list would otherwise keep calls from an
     * earlier test.
     */
    @Before
    public void servers() throws Exception {
        auth = LocalAuthenticationServer.start();
        services = LocalHttpServer.start();
        System.setProperty("platform.authentication.url", auth.url());
        System.setProperty("platform.config.url", services.url("/v1/configurations"));
        System.setProperty("platform.telemetry.url", services.url("/v1/metrics"));
        System.setProperty("analytics.topaz.url", services.url("/topaz/upload"));
        UnityNatives.calls.clear();
    }

    /**
     * The platform is disposed before the servers stop. The properties are cleared so that a later
     * test does not inherit these URLs.
     */
    @After
    public void dispose() {
        WildlifePlatformUnityBridge.dispose();
        auth.stop();
        services.stop();
        System.clearProperty("platform.authentication.url");
        System.clearProperty("platform.config.url");
        System.clearProperty("platform.telemetry.url");
        System.clearProperty("analytics.topaz.url");
    }

    /** Builds the platform, then the game comes to the foreground (the analytics session opens). */
    private static void build(String parts) {
        // This first activity is only built, not set up, so the platform is built while no
        // activity has started.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("{\"success\":true}", WildlifePlatformUnityBridge.build("{\"projectId\":\"dorsavan\",\"environment\":\"STAGING\"," + parts + "}"));
        // The analytics lifecycle tracker registers on the main looper after the build.
        shadowOf(Looper.getMainLooper()).idle();
        // Set up only after the looper has idled, so the lifecycle tracker is already registered
        // when this activity starts and resumes. That foregrounding is what opens the analytics
        // session.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about five seconds in all. Each round
        // idles the main looper so that posted callbacks run. If the condition never holds, the
        // final assertion's message lists every recorded up-call.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(UnityNatives.calls.toString(), condition.getAsBoolean());
    }

    private static boolean upCalled(String prefix) {
        // Reads under the list's own lock, since up-calls may be recorded from other threads while
        // the stream walks the list.
        synchronized (UnityNatives.calls) {
            return UnityNatives.calls.stream().anyMatch(call -> call.startsWith(prefix));
        }
    }

    @Test
    public void eventsAreDeliveredToUnityAndUploaded() throws Exception {
        build("\"analytics\":{\"hasManagedLoggers\":true}");
        // Waits for TopazClient to finish initializing before any bridge call is made.
        await(com.beltatia.platform.services.analytics.topaz.TopazClient::isInitialized);
        AnalyticsUnityBridge.enableEventDeliveryCallback();
        AnalyticsUnityBridge.applyBlocklist("{\"blockedEventIds\":[\"blocked_event\"]}");
        AnalyticsUnityBridge.setIdentifier("player", "player-1");
        AnalyticsUnityBridge.sendEvent("{\"eventId\":\"battle_end\",\"parameters\":{\"rank\":\"3\"},\"oneTime\":false}");
        await(() -> upCalled("AnalyticsUnityBridge.nativeOnEventDelivered({\"eventId\":\"battle_end\""));
        // The upload is triggered again on every poll, so the condition does not depend on the
        // event already being queued when a single trigger runs.
        await(() -> {
            AnalyticsUnityBridge.triggerAllEventsUpload();
            return services.received().stream().anyMatch(body -> body.contains("battle_end"));
        });
        AnalyticsUnityBridge.sendEvent("{\"eventId\":\"blocked_event\",\"parameters\":{}}");
        // Checked right after the send, without waiting. The blocklist applied earlier is what
        // should keep blocked_event from producing a delivery up-call.
        assertTrue(!upCalled("AnalyticsUnityBridge.nativeOnEventDelivered({\"eventId\":\"blocked_event\""));
        AnalyticsUnityBridge.disableEventDeliveryCallback();
        // Cleared so that the emptiness check below sees only what the quiet event causes once the
        // delivery callback is off.
        UnityNatives.calls.clear();
        AnalyticsUnityBridge.sendEvent("{\"eventId\":\"quiet\",\"parameters\":{}}");
        assertTrue(UnityNatives.calls.isEmpty());
    }

    @Test
    public void customAnalyticsForwardsEventsUp() throws Exception {
        // Events sent straight through AnalyticsWrapper.instance reach Unity only through the
        // custom analytics bridge. After disable(), the dropped event must record no up-call.
        build("\"analytics\":{\"forwardToCustomAnalytics\":true}");
        CustomAnalyticsUnityBridge.enable();
        AnalyticsWrapper.instance.sendEvent("shop_open", java.util.Collections.singletonMap("tab", "gems"));
        await(() -> upCalled("CustomAnalyticsUnityBridge.nativeOnCustomAnalyticsEvent({\"eventId\":\"shop_open\""));
        CustomAnalyticsUnityBridge.disable();
        UnityNatives.calls.clear();
        AnalyticsWrapper.instance.sendEvent("dropped");
        assertTrue(UnityNatives.calls.isEmpty());
    }
}
