package com.beltatia.platform_unity.services.analytics;

import android.util.Log;

import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The Unity <-> native bridge for the custom {@link com.beltatia.platform.services.analytics.IAnalyticsManager} instance.
 * <p>
 * {@link CustomAnalyticsForwarder} hands events here; this class encodes each event and passes it
 * through the callback guard to {@link #nativeOnCustomAnalyticsEvent}.
 * <p>
 * Nothing is forwarded while the bridge is disabled, and events that arrive after the player
 * quit are dropped.
 */
public final class CustomAnalyticsUnityBridge {

    public static final CustomAnalyticsUnityBridge INSTANCE = new CustomAnalyticsUnityBridge();

    /** True while a managed party is ready to receive custom-analytics messages. */
    private static volatile boolean enabled = false;

    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        gson = builder.create();
    }

    /**
     * The guard and upcall can be swapped through the setters. Volatile makes a swap visible to
     * threads that forward later.
     */
    private static volatile UnityCallbackGuard callbackGuard = UnityCallbackGuard.shared;

    private static volatile Function1 upCall = DefaultUpCall.INSTANCE;

    private CustomAnalyticsUnityBridge() {
    }

    public static final void disable() {
        enabled = false;
    }

    public static final void enable() {
        enabled = true;
    }

    native void nativeOnCustomAnalyticsEvent(String s);

    public final void forward$platform_unity_release(final String eventId, final Map<String, String> parameters, final boolean oneTime) {
        // The enabled check comes before encoding, so a disabled bridge costs only a log line that
        // names the event.
        if (!enabled) {
            Log.w(TAG, "An event for the custom analytics instance arrived with no C# receiver; dropping \"" + eventId + "\".");
            return;
        }
        // The payload carries the event name, its map and the send-once flag.
        final String json = gson.toJson(new AnalyticsEventDeliveryPayload(eventId, parameters, oneTime));
        // The upcall is read when the guard runs the action, not when forward is called. A false
        // result means the engine is gone and the event is dropped.
        if (!callbackGuard.runIfEngineAlive(new Function0(){public final Object invoke(){getUpCall$platform_unity_release().invoke(json); return Unit.INSTANCE;}})) {
            Log.d(TAG, "An event for the custom analytics instance arrived after the player quit; dropping it.");
        }
    }

    public final UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    public final Function1 getUpCall$platform_unity_release() {
        return upCall;
    }

    public final void setCallbackGuard$platform_unity_release(UnityCallbackGuard callbackGuard) {
        CustomAnalyticsUnityBridge.callbackGuard = callbackGuard;
    }

    public final void setUpCall$platform_unity_release(Function1 callback) {
        upCall = callback;
    }

    private static final String TAG = "CustomAnalyticsBridge";
}
