/*
 * Builds the platform from a Unity JSON config with Singular enabled, attaches the Singular
 * bridge, sends an event and follows attribution from Singular into Unity. Local authentication
 * and service servers stand in for the network. Their URLs go into system properties before build.
 * The finally block disposes the platform and stops both servers even when an assertion fails.
 */
package com.beltatia.platform_unity.services.singular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.singular.sdk.Singular;
import com.unity3d.player.UnityNatives;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import localservers.LocalAuthenticationServer;
import localservers.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Singular on the platform built from Unity's JSON, started with the key and secret of the app's manifest. */
@RunWith(RobolectricTestRunner.class)
public class SingularUnityBridgeTest {
    @Test
    public void singularStartsFromTheManifestSendsEventsAndReportsAttribution() throws Exception {
        LocalAuthenticationServer auth = LocalAuthenticationServer.start();
        LocalHttpServer services = LocalHttpServer.start();
        // These properties must be in place before build runs, since the platform's requests go to
        // whatever they hold.
        System.setProperty("platform.authentication.url", auth.url());
        System.setProperty("platform.config.url", services.url("/v1/configurations"));
        System.setProperty("platform.telemetry.url", services.url("/v1/metrics"));
        // Set before build so the bridge has a current activity to start on.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        try {
            // Each bridge call answers with a JSON success string; any other answer fails here.
            assertEquals("{\"success\":true}", WildlifePlatformUnityBridge.build("{\"projectId\":\"dorsavan\",\"environment\":\"STAGING\",\"singular\":{}}"));
            assertEquals("{\"success\":true}", SingularUnityBridge.attach());
            // Enabled before attribution is reported below, which is then expected to reach Unity
            // through nativeOnAttributionChanged.
            SingularUnityBridge.enableAttributionChangedCallback();
            SingularUnityBridge.sendEvent("{\"name\":\"level_up\",\"attributes\":{\"level\":7}}");
            // The event may be sent off the main thread, so it is awaited rather than checked at
            // once.
            await(() -> Singular.events.toString().contains("level_up"));
            // The attribution that Singular reports reaches Unity; forced values replace it.
            Singular.reportDeviceAttribution(Map.of("network", "ads-net", "campaign_name", "summer", "creative", "c0"));
            await(() -> UnityNatives.calls.toString().contains("SingularUnityBridge.nativeOnAttributionChanged("));
            // The attribution string also serves as the failure message, showing what was read.
            assertTrue(SingularUnityBridge.readAttribution(), SingularUnityBridge.readAttribution().contains("ads-net"));
            SingularUnityBridge.forceAttributionValues("{\"campaign\":\"c1\",\"source\":\"s1\",\"creative\":\"k1\"}");
            String attribution = SingularUnityBridge.readAttribution();
            assertTrue(attribution, attribution.contains("c1") && attribution.contains("s1") && attribution.contains("k1"));
        } finally {
            WildlifePlatformUnityBridge.dispose();
            auth.stop();
            services.stop();
        }
    }

    /**
     * Tries up to 100 times, idling the main looper and sleeping 50 ms, about 5 seconds of sleep
     * in all. The final check prints the recorded native calls when it fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(UnityNatives.calls.toString(), condition.getAsBoolean());
    }
}
