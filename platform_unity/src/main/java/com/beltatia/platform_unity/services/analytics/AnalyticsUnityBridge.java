/*
 * Exposes Analytics to Unity through static entry points and sends analytics events back up to it.
 * Each entry point looks up the platform's Analytics through getAnalytics and skips its work when
 * that is null. Incoming JSON is parsed by a shared serializer, and a parse failure is logged and
 * dropped. Outgoing delivery uses one ManagedLoggerBridge listener, stored on
 * WildlifePlatformUnityBridge, together with the volatile eventDeliveryEnabled flag. While the
 * flag is set, the listener serializes each event with null-keeping Gson and runs the native
 * up-call through the callback guard.
 */
package com.beltatia.platform_unity.services.analytics;

import android.util.Log;

import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.analytics.AnalyticsEventListener;
import com.beltatia.platform.services.analytics.AnalyticsBlocklists;
import com.beltatia.platform.services.analytics.AnalyticsManager;
import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class AnalyticsUnityBridge {
    private static final String TAG = "AnalyticsUnityBridge";
    public static final AnalyticsUnityBridge INSTANCE = new AnalyticsUnityBridge();
    private static final GsonBridgingSerializer serializer = new GsonBridgingSerializer();
    /**
     * Built with serializeNulls, so null payload fields reach Unity as JSON null instead of being
     * left out.
     */
    private static final Gson deliveryWriter;
    /**
     * Checked by the listener on every event and cleared by both disable and dispose. It is
     * volatile so that a change made on one thread is seen by listener calls on another.
     */
    private static volatile boolean eventDeliveryEnabled;
    /**
     * Set to the shared guard in the static block. The setter can swap it, and the listener reads
     * it again for each event.
     */
    private static volatile UnityCallbackGuard callbackGuard;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        deliveryWriter = builder.create();
        callbackGuard = UnityCallbackGuard.shared;
    }

    private AnalyticsUnityBridge() {
    }

    // Attaches a single listener that forwards every Analytics event to Unity.
    public static final void enableEventDeliveryCallback() {
        // The flag is set even when Analytics is not yet available, and in that case no listener
        // is attached. A later call, once the platform is up, is needed to attach it.
        eventDeliveryEnabled = true;

        AnalyticsUnityBridge bridge = INSTANCE;
        Analytics analytics = bridge.getAnalytics$platform_unity_release();
        if (analytics != null) {
            // The listener is stored on the platform bridge. A second call, or a call after
            // dispose, finds it and adds no duplicate, so delivery resumes through the existing
            // listener.
            if (bridge.getManagedBridge() == null) {
                AnalyticsUnityBridge.ManagedLoggerBridge managedBridge = new AnalyticsUnityBridge.ManagedLoggerBridge();
                bridge.setManagedBridge(managedBridge);
                analytics.addListener((AnalyticsEventListener)managedBridge);
            }
        }
    }

    public static final void disableEventDeliveryCallback() {
        eventDeliveryEnabled = false;

        AnalyticsUnityBridge bridge = INSTANCE;
        AnalyticsUnityBridge.ManagedLoggerBridge managedBridge = bridge.getManagedBridge();
        if (managedBridge != null) {
            // The stored reference is cleared even when Analytics is null, so the next enable
            // builds and attaches a new listener.
            bridge.setManagedBridge((AnalyticsUnityBridge.ManagedLoggerBridge)null);
            Analytics analytics = bridge.getAnalytics$platform_unity_release();
            if (analytics != null) {
                analytics.removeListener((AnalyticsEventListener)managedBridge);
            }
        }

    }

    private final AnalyticsUnityBridge.ManagedLoggerBridge getManagedBridge() {
        return WildlifePlatformUnityBridge.INSTANCE.getManagedLoggers$platform_unity_release();
    }

    private final void setManagedBridge(AnalyticsUnityBridge.ManagedLoggerBridge bridge) {
        WildlifePlatformUnityBridge.INSTANCE.setManagedLoggers$platform_unity_release(bridge);
    }

    /**
     * Implemented in native code. EventDeliveryUpCall calls it with one serialized event.
     */
    final native void nativeOnEventDelivered(String eventJson);

    // Parses the blocklist JSON and applies it; a null payload clears the blocklist, an unparsable
    // one leaves the current blocklist in place.
    public static final void applyBlocklist(String json) {
        Analytics analytics = INSTANCE.getAnalytics$platform_unity_release();
        if (analytics != null) {
            if (json == null) {
                AnalyticsBlocklists.INSTANCE.apply(analytics, null);
            } else {
                // A null result from the serializer is taken as a parse failure.
                AnalyticsBlocklistPayload it = (AnalyticsBlocklistPayload)serializer.deserialize(json, AnalyticsBlocklistPayload.class);
                if (it == null) {
                    Log.w("AnalyticsUnityBridge", "Failed to parse the Analytics blocklist JSON; it keeps the current gate.");
                } else {
                    // toBlocklist turns an absent id list into an empty set and collapses
                    // duplicate ids.
                    AnalyticsBlocklists.INSTANCE.apply(analytics, it.toBlocklist());
                }
            }

        }
    }

    // Drops a null or unparsable payload with a warning instead of throwing.
    public static final void sendEvent(String json) {
        Analytics analytics = INSTANCE.getAnalytics$platform_unity_release();
        if (analytics != null) {
            if (json == null) {
                Log.w("AnalyticsUnityBridge", "sendEvent received a null payload; it drops the event.");
            } else {
                AnalyticsEventPayload it = (AnalyticsEventPayload)serializer.deserialize(json, AnalyticsEventPayload.class);
                if (it == null) {
                    Log.w("AnalyticsUnityBridge", "Failed to parse the Analytics event JSON; it drops the event.");
                } else {
                    analytics.sendEvent(it.getEventId(), it.getParameters(), it.getOneTime());
                }
            }

        }
    }

    // Null values are passed on as empty strings.
    public static final void setIdentifier(String identifierType, String identifierValue) {
        Analytics analytics = INSTANCE.getAnalytics$platform_unity_release();
        if (analytics != null) {
            analytics.setIdentifier(identifierType == null ? "" : identifierType, identifierValue == null ? "" : identifierValue);
        }
    }

    public static final void triggerAllEventsUpload() {
        Analytics analytics = INSTANCE.getAnalytics$platform_unity_release();
        if (analytics != null) {
            analytics.triggerAllEventsUpload();
        }
    }

    // Stops event delivery to Unity; the listener itself stays attached.
    public static final void dispose() {
        eventDeliveryEnabled = false;
    }

    // The manager installed through AnalyticsWrapper, unless it is the platform's own one.
    public final IAnalyticsManager externalAnalyticsManager$platform_unity_release() {
        // Compared by reference: the wrapper's manager counts as external only when it is not the
        // object in AnalyticsManager.instance. When the wrapper's instance is null, the result is
        // null.
        IAnalyticsManager instance = AnalyticsWrapper.instance;
        if (instance != null && instance != AnalyticsManager.instance) {
            return instance;
        }
        return null;
    }

    public final Analytics getAnalytics$platform_unity_release() {
        // Null until the platform bridge holds a platform, and each caller then skips its
        // Analytics work.
        WildlifePlatform platform = WildlifePlatformUnityBridge.INSTANCE.getPlatform();

        return platform != null ? platform.getAnalytics() : null;
    }

    public final UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    public final void setCallbackGuard$platform_unity_release(UnityCallbackGuard callbackGuard) {
        AnalyticsUnityBridge.callbackGuard = callbackGuard;
    }

    public static final class ManagedLoggerBridge implements AnalyticsEventListener {
        @Override
        public void onEvent(String eventId, Map<String, String> parameters, boolean oneTime) {
            // Null ids or parameters throw even while delivery is disabled, because they are
            // checked before the flag.
            if (eventId == null) {
                throw new NullPointerException("eventId == null");
            } else if (parameters == null) {
                throw new NullPointerException("parameters == null");
            } else if (AnalyticsUnityBridge.eventDeliveryEnabled) {
                // The JSON is built before the guard check, so it is produced even when the
                // up-call is then dropped.
                String json = deliveryWriter.toJson(new AnalyticsEventDeliveryPayload(eventId, parameters, oneTime));
                // runIfEngineAlive returns false when it did not run the up-call, and that case is
                // only logged.
                if (!INSTANCE.getCallbackGuard$platform_unity_release().runIfEngineAlive(new EventDeliveryUpCall(json))) {
                    Log.d("AnalyticsUnityBridge", "An event delivery arrived after the player quit; dropping the up-call.");
                }
            }
        }

        public ManagedLoggerBridge() {
        }
    }
}
