/*
 * Builds one platform from Unity's configuration JSON against local authentication and HTTP
 * servers, then drives each service bridge and checks its answers and the up-calls recorded in
 * UnityNatives.calls. build() points the services at the servers through system properties, gives
 * the Robolectric activity an internet-capable network and clears the recorded calls before the
 * build, and dispose() undoes this after each test. await() polls a condition while idling the
 * main looper, and upCalled() matches recorded calls by prefix.
 */
package com.beltatia.platform_unity.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.beltatia.platform_unity.services.authentication.AuthenticationUnityBridge;
import com.beltatia.platform_unity.services.configuration.ConfigurationUnityBridge;
import com.beltatia.platform_unity.services.deviceinfo.DeviceInfoUnityBridge;
import com.beltatia.platform_unity.services.identification.IdentificationUnityBridge;
import com.beltatia.platform_unity.services.networking.NetworkingUnityBridge;
import com.beltatia.platform_unity.services.telemetry.PlatformTelemetryUnityBridge;
import com.beltatia.platform_unity.services.trackingtransparency.TrackingTransparencyUnityBridge;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The platform built from Unity's JSON, then each core service through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class WildlifePlatformUnityBridgeTest {
    private LocalAuthenticationServer auth;
    private LocalHttpServer services;

    @Before
    public void build() throws Exception {
        auth = LocalAuthenticationServer.start();
        services = LocalHttpServer.start();
        // The served configuration holds the game-settings scope that the configuration test
        // fetches and searches for maxPlayers.
        services.serve("/v1/configurations", "{\"configurations\":{\"game-settings\":{\"maxPlayers\":100}}}");
        System.setProperty("platform.authentication.url", auth.url());
        System.setProperty("platform.config.url", services.url("/v1/configurations"));
        System.setProperty("platform.telemetry.url", services.url("/v1/metrics"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        UnityNatives.calls.clear();
        // The build must answer exactly this JSON, so a failed build stops every test in setUp.
        assertEquals("{\"success\":true}", WildlifePlatformUnityBridge.build("{\"projectId\":\"dorsavan\",\"environment\":\"STAGING\","
                + "\"telemetry\":{\"samplingRate\":1.0},\"configuration\":{\"enabledSources\":[\"Remote\"]}}"));
    }

    @After
    public void dispose() {
        NetworkingUnityBridge.dispose();
        WildlifePlatformUnityBridge.dispose();
        auth.stop();
        services.stop();
        // System properties last for the whole JVM, so clearing them keeps these server URLs out
        // of later tests.
        System.clearProperty("platform.authentication.url");
        System.clearProperty("platform.config.url");
        System.clearProperty("platform.telemetry.url");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of idling plus a 50 ms sleep, about five seconds, and then the
        // final assert fails the test instead of letting it hang.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean upCalled(String prefix) {
        // Holds the list's lock while streaming over it, and matches only a prefix, so trailing
        // arguments such as the rest of a result JSON go unchecked.
        synchronized (UnityNatives.calls) {
            return UnityNatives.calls.stream().anyMatch(call -> call.startsWith(prefix));
        }
    }

    @Test
    public void buildsTheTenantAndDisposeDropsThePlatform() {
        // The tenant id joins the project id and the environment, which the build JSON gave as
        // STAGING and which reads back lower-cased.
        assertEquals("dorsavan:staging", IdentificationUnityBridge.getTenantId());
        WildlifePlatformUnityBridge.dispose();
        assertNull(WildlifePlatformUnityBridge.INSTANCE.getPlatform());
        assertEquals("", IdentificationUnityBridge.getTenantId());
    }

    @Test
    public void theBuildCreatesAnAccountOnTheAuthenticationService() throws Exception {
        // Waits for the account that the build creates to reach status 2 before authenticating it.
        await(() -> AuthenticationUnityBridge.readState().contains("\"status\":2"));
        AuthenticationUnityBridge.enableCallbacks();
        AuthenticationUnityBridge.authenticateStoredAccount(7);
        // The completion up-call carries back the request id 7 that was given to
        // authenticateStoredAccount.
        await(() -> upCalled("AuthenticationUnityBridge.nativeOnAuthenticationCompleted(7, {\"success\":true"));
        AuthenticationUnityBridge.enableEventCallbacks();
        AuthenticationUnityBridge.adoptAccount("{\"account\":{\"id\":\"adopted\",\"tenantId\":\"dorsavan:staging\",\"securityToken\":\"t\"},\"source\":0}");
        // Checked without await, so the adoption up-call must be made before adoptAccount returns;
        // the adopted account uses the tenant id built in setUp.
        assertTrue(upCalled("AuthenticationUnityBridge.nativeOnAccountAdopted({\"accountId\":\"adopted\""));
    }

    @Test
    public void networkingSendsThroughTheStubTransportWithUpCalls() throws Exception {
        NetworkingUnityBridge.enableCallbacks();
        NetworkingUnityBridge.enableStubTransport();
        NetworkingUnityBridge.declareStubResponse("{\"statusCode\":200}", "hi".getBytes());
        NetworkingUnityBridge.sendRequest(3, "{\"method\":\"GET\",\"url\":\"https://game.example/news\"}", null);
        // The stub answers with the declared status 200 and body "hi", and the completion up-call
        // carries request id 3 together with both.
        await(() -> upCalled("NetworkingUnityBridge.nativeOnRequestCompleted(3, 200, hi,"));
        assertTrue(upCalled("NetworkingUnityBridge.nativeOnAttemptWillSend(3, 1)"));
        // The stub records that attempt 1 went to the URL with the https default port 443 written
        // in, although the request gave no port.
        assertEquals("https://game.example:443/news", NetworkingUnityBridge.stubAttemptUrl(1));
    }

    @Test
    public void identificationKeepsThePlayerAndTellsUnity() {
        IdentificationUnityBridge.enablePlayerUpdatedCallback();
        IdentificationUnityBridge.setPlayer("{\"name\":\"Ana\"}");
        assertTrue(IdentificationUnityBridge.getPlayerJson().contains("\"name\":\"Ana\""));
        // A single setPlayer call both stores the JSON for getPlayerJson and makes the
        // player-updated up-call, which is checked here without waiting.
        assertTrue(upCalled("IdentificationUnityBridge.nativeOnPlayerUpdated()"));
    }

    @Test
    public void deviceInfoAndTrackingAnswerFromTheDevice() {
        assertTrue(DeviceInfoUnityBridge.getFixedValuesJson().contains("\"apiLevel\":35"));
        TrackingTransparencyUnityBridge.enableStatusResolvedCallback();
        // The device allows ad tracking: GRANTED (1), with its advertising ID.
        assertEquals(1, TrackingTransparencyUnityBridge.readStatus());
        // There is no await here, so the resolution up-call, carrying the same wire value as
        // readStatus, must already have been made by this point.
        assertTrue(upCalled("TrackingTransparencyUnityBridge.nativeOnStatusResolved(1)"));
        assertNotEquals("00000000-0000-0000-0000-000000000000", TrackingTransparencyUnityBridge.readAdvertisementId());
    }

    @Test
    public void telemetryFlushReachesTheCollector() throws Exception {
        PlatformTelemetryUnityBridge.enableCallbacks();
        // The await below looks for the counter name matches in the bodies that the local server
        // receives at the telemetry URL.
        PlatformTelemetryUnityBridge.createCounter("matches", "matches played", "1", "{}");
        PlatformTelemetryUnityBridge.addCounter("matches", 2, "{}");
        PlatformTelemetryUnityBridge.flush();
        // A body that names the counter shows the flush reached the collector; only then is the
        // flushed up-call checked.
        await(() -> services.received().stream().anyMatch(body -> body.contains("matches")));
        assertTrue(upCalled("PlatformTelemetryUnityBridge.nativeOnFlushed()"));
    }

    @Test
    public void configurationFetchServesTheRemoteScope() throws Exception {
        ConfigurationUnityBridge.enableCallbacks();
        // Request id 5 comes back in the completion up-call, and the recorded calls must contain
        // the maxPlayers value served in build().
        ConfigurationUnityBridge.fetch("{\"scopes\":[\"game-settings\"],\"source\":\"Remote\"}", 5);
        await(() -> upCalled("ConfigurationUnityBridge.nativeOnFetchCompleted(5, {\"success\":true"));
        assertTrue(UnityNatives.calls.toString().contains("maxPlayers"));
    }

    @Test
    public void migrationRunsWithoutLegacyFiles() {
        // Disposes the platform first, so the migration runs with no built platform.
        WildlifePlatformUnityBridge.dispose();
        assertTrue(PlatformMigrationUnityBridge.run("{\"projectId\":\"dorsavan\",\"environment\":\"staging\"}").startsWith("{\"success\":true"));
        // The migration accepts the lower-case staging environment but answers with an
        // INVALID_CONFIG error for Moon.
        assertTrue(PlatformMigrationUnityBridge.run("{\"projectId\":\"dorsavan\",\"environment\":\"Moon\"}").contains("\"code\":\"INVALID_CONFIG\""));
    }
}
