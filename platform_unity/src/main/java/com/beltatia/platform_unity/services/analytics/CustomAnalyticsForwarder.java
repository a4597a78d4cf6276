/*
 * Each call goes either to a wrapped native manager or up to Unity through the bridge. The
 * constructor fixes both targets once: nativeClient, and eventTarget, which is set only when
 * useNativeClient is true. Calls other than event sends reach nativeClient and do nothing when it
 * is null. Event sends go to eventTarget when set, otherwise to the bridge with a one-time flag.
 */
package com.beltatia.platform_unity.services.analytics;

import android.util.Log;

import com.beltatia.platform.services.analytics.AnalyticsHeaderModifier;
import com.beltatia.platform.services.analytics.AnalyticsListener;
import com.beltatia.platform.services.analytics.IAnalyticsManager;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;

/**
 * An {@link IAnalyticsManager} that wraps an optional native {@link IAnalyticsManager}.
 * <p>
 * Listener, screen, upload and instance calls go to the native client when there is one.
 * Events go to the native client only when that was asked for; otherwise they are handed
 * up to Unity through {@link CustomAnalyticsUnityBridge}.
 */
public final class CustomAnalyticsForwarder implements IAnalyticsManager {

    @Deprecated
    public static final String TAG = "CustomAnalyticsForwarder";

    private static final Companion Companion = new Companion(null);

    /**
     * Set once in the constructor. When the wrapped manager is another forwarder with a native
     * client, this holds that inner client instead.
     */
    private final IAnalyticsManager nativeClient;

    /**
     * Either the same object as nativeClient or null. Null sends every event to the Unity bridge
     * instead.
     */
    private final IAnalyticsManager eventTarget;

    /**
     * Starts false and is only read here.
     */
    private boolean isDebug;

    public CustomAnalyticsForwarder() {
        // Mask 3 sets both default bits, so manager becomes null and useNativeClient becomes
        // false. Both targets end up null, and every event goes to the bridge.
        this(null, false, 3, null);
    }

    public CustomAnalyticsForwarder(IAnalyticsManager manager, boolean useNativeClient) {
        super();
        IAnalyticsManager nativeClient = manager;
        CustomAnalyticsForwarder forwarder;
        // Wrapping another forwarder reuses its native client instead of nesting.
        if (manager instanceof CustomAnalyticsForwarder) {
            forwarder = (CustomAnalyticsForwarder) manager;
        } else {
            forwarder = null;
        }
        // If the wrapped forwarder has no native client, the forwarder itself stays as this one's
        // nativeClient.
        if (forwarder != null && forwarder.getNativeClient() != null) {
            nativeClient = forwarder.getNativeClient();
        }
        this.nativeClient = nativeClient;
        // This is chosen from the already-unwrapped client, so an inner forwarder's native client
        // receives events directly.
        this.eventTarget = useNativeClient ? this.nativeClient : null;
        // With no client, eventTarget stays null despite the request, so events fall back to the
        // bridge.
        if (useNativeClient && this.nativeClient == null) {
            Log.w(TAG, "No native analytics client was installed before the build; native events go up to the custom analytics instance.");
        }
    }

    public CustomAnalyticsForwarder(IAnalyticsManager manager, boolean useNativeClient, int mask, DefaultConstructorMarker defaultConsMarker) {
        // Bit 1 of mask replaces manager with null, and bit 2 replaces useNativeClient with false.
        // For example, mask 2 keeps the given manager but does not route events to it.
        this((mask & 1) != 0 ? null : manager, (mask & 2) != 0 ? false : useNativeClient);
    }

    /**
     * Header modifiers are ignored.
     */
    @Override
    public void addHeaderModifier(AnalyticsHeaderModifier analyticsHeaderModifier) {
    }

    @Override
    public void addListener(AnalyticsListener analyticsListener) {
        IAnalyticsManager nativeClient = this.nativeClient;
        if (nativeClient != null) {
            nativeClient.addListener(analyticsListener);
        }
    }

    @Override
    public String getFIU() {
        String fIU;
        IAnalyticsManager nativeClient = this.nativeClient;
        // Returns an empty string when there is no native client or when the client returns null.
        return (nativeClient == null || (fIU = nativeClient.getFIU()) == null) ? "" : fIU;
    }

    public final IAnalyticsManager getNativeClient() {
        return this.nativeClient;
    }

    @Override
    public boolean isDebug() {
        return this.isDebug;
    }

    @Override
    public void removeListener(AnalyticsListener analyticsListener) {
        IAnalyticsManager nativeClient = this.nativeClient;
        if (nativeClient != null) {
            nativeClient.removeListener(analyticsListener);
        }
    }

    @Override
    public void sendEvent(String str, Map<String, String> map) {
        IAnalyticsManager eventTarget = this.eventTarget;
        if (eventTarget != null) {
            eventTarget.sendEvent(str, map);
        } else {
            // The false flag marks this as a repeatable event, in contrast to sendEventOnce.
            CustomAnalyticsUnityBridge.INSTANCE.forward$platform_unity_release(str, map, false);
        }
    }

    @Override
    public boolean sendEventOnce(String str, Map<String, String> map) {
        IAnalyticsManager eventTarget = this.eventTarget;
        if (eventTarget != null) {
            return eventTarget.sendEventOnce(str, map);
        }
        CustomAnalyticsUnityBridge.INSTANCE.forward$platform_unity_release(str, map, true);
        // The bridge path always reports true, even when the bridge drops the event because it is
        // disabled or the player has quit.
        return true;
    }

    @Override
    public void trackScreen(String str) {
        IAnalyticsManager nativeClient = this.nativeClient;
        if (nativeClient != null) {
            nativeClient.trackScreen(str);
        }
    }

    @Override
    public void triggerAllEventsUpload() {
        IAnalyticsManager nativeClient = this.nativeClient;
        if (nativeClient != null) {
            nativeClient.triggerAllEventsUpload();
        }
    }

    @Override
    public void updateInstance() {
        IAnalyticsManager nativeClient = this.nativeClient;
        if (nativeClient != null) {
            nativeClient.updateInstance();
        }
    }

    /**
     * Header modifiers are ignored.
     */
    @Override
    public void addHeaderModifier(String str, String str2) {
    }

    @Override
    public void sendEvent(String str) {
        IAnalyticsManager eventTarget = this.eventTarget;
        if (eventTarget != null) {
            eventTarget.sendEvent(str);
        } else {
            // An empty map is passed so the bridge payload gets an empty parameter set rather than
            // null.
            CustomAnalyticsUnityBridge.INSTANCE.forward$platform_unity_release(str, MapsKt.emptyMap(), false);
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConsMarker) {
            this();
        }
    }
}
