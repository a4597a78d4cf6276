// Stand-in for Unity's C# side of the bridges' up-calls (a stand-in, the engine is not rebuilt):
// the IL2CPP player registers each bridge's `native`/`external` nativeOnXxx methods with
// RegisterNatives. Under Robolectric these are shadows of the bridge classes, named by class name
// in robolectric.properties (`shadows=com.unity3d.player.UnityNatives$Logging,...`), which also
// makes Robolectric instrument those classes. Each up-call is kept in `calls` and printed, like
// UnityPlayer.UnitySendMessage.
package com.unity3d.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each nested class shadows the bridge class named by BRIDGES plus its package path, and each
 * method stands in for one up-call by handing the bridge name, the method name and its arguments,
 * in declared order, to record; nothing is passed on to C#, so no handler there runs, unlike in
 * the player. record joins them as "Bridge.method(a, b)" and prints Object[] arguments with
 * Arrays.deepToString.
 */
public final class UnityNatives {
    private static final String BRIDGES = "com.beltatia.platform_unity.";

    /** Each up-call, as "Bridge.nativeOnXxx(arg, ...)", oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private UnityNatives() {}

    /** Keeps and prints one up-call; byte arrays are shown as their UTF-8 text. */
    static void record(String bridge, String method, Object... args) {
        StringBuilder line = new StringBuilder(bridge).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            // Decoding replaces bytes that are not valid UTF-8 with U+FFFD, so the recorded text
            // may differ from the bytes the bridge hands over; a null byte array is not an
            // instance of byte[] and is printed as null.
            Object arg = args[i] instanceof byte[] ? new String((byte[]) args[i], StandardCharsets.UTF_8) : args[i];
            line.append(i == 0 ? "" : ", ").append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : arg);
        }
        String call = line.append(')').toString();
        calls.add(call);
        System.out.println("up-call " + call);
    }

    @Implements(className = BRIDGES + "logging.LoggingUnityBridge", isInAndroidSdk = false)
    public static class Logging {
        @Implementation protected void nativeOnLog(int level, String message) { record("LoggingUnityBridge", "nativeOnLog", level, message); }
    }

    @Implements(className = BRIDGES + "services.networking.NetworkingUnityBridge", isInAndroidSdk = false)
    public static class Networking {
        @Implementation protected void nativeOnAttemptWillSend(long token, int attempt) { record("NetworkingUnityBridge", "nativeOnAttemptWillSend", token, attempt); }
        @Implementation protected void nativeOnAttemptDidFinish(long token, String attemptJson) { record("NetworkingUnityBridge", "nativeOnAttemptDidFinish", token, attemptJson); }
        @Implementation protected void nativeOnRequestCompleted(long token, int statusCode, byte[] body, String errorMessage, String responseHeadersJson, int decodeBody) {
            record("NetworkingUnityBridge", "nativeOnRequestCompleted", token, statusCode, body, errorMessage, responseHeadersJson, decodeBody);
        }
    }

    @Implements(className = BRIDGES + "services.identification.IdentificationUnityBridge", isInAndroidSdk = false)
    public static class Identification {
        @Implementation protected void nativeOnPlayerUpdated() { record("IdentificationUnityBridge", "nativeOnPlayerUpdated"); }
    }

    @Implements(className = BRIDGES + "services.trackingtransparency.TrackingTransparencyUnityBridge", isInAndroidSdk = false)
    public static class TrackingTransparency {
        @Implementation protected void nativeOnStatusResolved(int statusWireValue) { record("TrackingTransparencyUnityBridge", "nativeOnStatusResolved", statusWireValue); }
    }

    @Implements(className = BRIDGES + "services.telemetry.PlatformTelemetryUnityBridge", isInAndroidSdk = false)
    public static class Telemetry {
        @Implementation protected void nativeOnFlushed() { record("PlatformTelemetryUnityBridge", "nativeOnFlushed"); }
        @Implementation protected void nativeOnSamplingUpdated(boolean enabled) { record("PlatformTelemetryUnityBridge", "nativeOnSamplingUpdated", enabled); }
    }

    @Implements(className = BRIDGES + "services.configuration.ConfigurationUnityBridge", isInAndroidSdk = false)
    public static class Configuration {
        @Implementation protected void nativeOnFetchCompleted(long token, String json) { record("ConfigurationUnityBridge", "nativeOnFetchCompleted", token, json); }
    }

    @Implements(className = BRIDGES + "services.authentication.AuthenticationUnityBridge", isInAndroidSdk = false)
    public static class Authentication {
        @Implementation protected void nativeOnCurrentAccountUpdated(String payloadJson) { record("AuthenticationUnityBridge", "nativeOnCurrentAccountUpdated", payloadJson); }
        @Implementation protected void nativeOnAccountAdopted(String payloadJson) { record("AuthenticationUnityBridge", "nativeOnAccountAdopted", payloadJson); }
        @Implementation protected void nativeOnAuthenticationCompleted(long operationHandle, String payloadJson) {
            record("AuthenticationUnityBridge", "nativeOnAuthenticationCompleted", operationHandle, payloadJson);
        }
    }

    @Implements(className = BRIDGES + "services.reference.ReferenceUnityBridge", isInAndroidSdk = false)
    public static class Reference {
        @Implementation protected void nativeOnValueChanged() { record("ReferenceUnityBridge", "nativeOnValueChanged"); }
        @Implementation protected void nativeOnEchoCompleted(long token, String resultJson) { record("ReferenceUnityBridge", "nativeOnEchoCompleted", token, resultJson); }
    }

    @Implements(className = BRIDGES + "services.singular.SingularUnityBridge", isInAndroidSdk = false)
    public static class Singular {
        @Implementation protected void nativeOnAttributionChanged(String attribution) { record("SingularUnityBridge", "nativeOnAttributionChanged", attribution); }
    }

    @Implements(className = BRIDGES + "services.analytics.AnalyticsUnityBridge", isInAndroidSdk = false)
    public static class Analytics {
        @Implementation protected void nativeOnEventDelivered(String eventJson) { record("AnalyticsUnityBridge", "nativeOnEventDelivered", eventJson); }
    }

    @Implements(className = BRIDGES + "services.analytics.CustomAnalyticsUnityBridge", isInAndroidSdk = false)
    public static class CustomAnalytics {
        @Implementation protected void nativeOnCustomAnalyticsEvent(String s) { record("CustomAnalyticsUnityBridge", "nativeOnCustomAnalyticsEvent", s); }
    }

    @Implements(className = BRIDGES + "services.purchases.PurchasesUnityBridge", isInAndroidSdk = false)
    public static class Purchases {
        @Implementation protected static void nativeOnInitialized(String resultJson) { record("PurchasesUnityBridge", "nativeOnInitialized", resultJson); }
        @Implementation protected static void nativeOnProductsUpdated(String resultJson) { record("PurchasesUnityBridge", "nativeOnProductsUpdated", resultJson); }
        @Implementation protected static void nativeOnPurchaseSucceeded(String resultJson) { record("PurchasesUnityBridge", "nativeOnPurchaseSucceeded", resultJson); }
        @Implementation protected static void nativeOnPurchaseFailed(String resultJson) { record("PurchasesUnityBridge", "nativeOnPurchaseFailed", resultJson); }
        @Implementation protected static void nativeOnRestoreFinished(String resultJson) { record("PurchasesUnityBridge", "nativeOnRestoreFinished", resultJson); }
        @Implementation protected static void nativeOnPaymentOk(String resultJson) { record("PurchasesUnityBridge", "nativeOnPaymentOk", resultJson); }
        @Implementation protected static void nativeOnPendingPurchaseSucceeded(String resultJson) { record("PurchasesUnityBridge", "nativeOnPendingPurchaseSucceeded", resultJson); }
    }
}
