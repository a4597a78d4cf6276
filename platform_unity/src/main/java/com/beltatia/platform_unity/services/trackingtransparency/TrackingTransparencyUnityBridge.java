/*
 * Gives Unity the tracking-transparency status and advertising id from the platform's current
 * service, and can forward status resolutions to native code. Each static entry point looks up the
 * service afresh through the shared platform bridge. When the service or its value is missing, the
 * accessors return the pending status or the zeroed id. Forwarding is gated by a volatile flag
 * that the enable and disable calls toggle, and each up-call runs through a replaceable callback
 * guard.
 */
package com.beltatia.platform_unity.services.trackingtransparency;

import android.util.Log;

import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparency;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyStatus;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * JNI bridge exposing tracking transparency status and the advertising id to Unity. Both accessors are
 * tolerant: they return the pending status / zeroed advertising id when the platform or service is absent,
 * so Unity can call them unconditionally.
 */
public final class TrackingTransparencyUnityBridge {

    private static final String TAG = "TrackingTransparencyUnityBridge";

    public static final TrackingTransparencyUnityBridge INSTANCE = new TrackingTransparencyUnityBridge();

    private TrackingTransparencyUnityBridge() {
    }

    /**
     * Written from Unity calls but read inside the event handler, which may run on another thread,
     * so it is volatile.
     */
    private static volatile boolean callbackEnabled;

    /**
     * Starts as the shared guard; the setter lets it be replaced, and the handler reads it at
     * dispatch time.
     */
    private static volatile UnityCallbackGuard callbackGuard = UnityCallbackGuard.shared;


    /**
     * Returns the status as its integer wire value; a missing service or a null status both give
     * PENDING's wire value.
     */
    public static final int readStatus() {
        TrackingTransparencyStatus status;
        final TrackingTransparency service = INSTANCE.getTrackingTransparency();
        if (service == null) {
            status = null;
        } else {
            status = service.getStatus();
        }
        return status == null ? TrackingTransparencyStatus.PENDING.getWireValue() : status.getWireValue();
    }


    public static final String readAdvertisementId() {
        String id;
        final TrackingTransparency service = INSTANCE.getTrackingTransparency();
        if (service == null) {
            id = null;
        } else {
            id = service.getAdvertisementId();
        }
        // A missing service and a null id both fall through to the zeroed advertising id, so Unity
        // never receives null.
        if (id == null) {
            return TrackingTransparency.Companion.INSTANCE.getZEROED_ADVERTISING_ID();
        }
        return id;
    }


    public static final void enableStatusResolvedCallback() {
        // The flag is set even when no service exists, but in that case no subscription is made
        // and later resolutions are not forwarded.
        callbackEnabled = true;
        final TrackingTransparency service = INSTANCE.getTrackingTransparency();
        if (service == null) {
            return;
        }
        // The handler keeps this service so it can compare it with the current one on each event.
        service.getStatusResolvedEvent().subscribe(INSTANCE, new Function2() {
            @Override
            public Object invoke(Object receiver, Object value) {
                final TrackingTransparencyUnityBridge $this$subscribe = (TrackingTransparencyUnityBridge) receiver;
                final TrackingTransparencyStatus status = (TrackingTransparencyStatus) value;
                $this$subscribe.getClass();
                status.getClass();
                // Ignore resolutions once disabled or after the platform swapped its service.
                if (!callbackEnabled || INSTANCE.getTrackingTransparency() != service) {
                    return Unit.INSTANCE;
                }
                // A false result means the native call was not made, and it is only logged.
                boolean dispatched = INSTANCE.getCallbackGuard$platform_unity_release().runIfEngineAlive(new Function0() {

                    @Override
                    public Object invoke() {
                        INSTANCE.nativeOnStatusResolved(status.getWireValue());
                        return Unit.INSTANCE;
                    }
                });
                if (!dispatched) {
                    Log.d(TAG, "A resolution arrived after the player quit; dropping the up-call.");
                }
                return Unit.INSTANCE;
            }
        });
    }


    public static final void disableStatusResolvedCallback() {
        // Leaves the subscription in place; the handler sees the cleared flag and returns early.
        callbackEnabled = false;
    }

    public final UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    public final void setCallbackGuard$platform_unity_release(UnityCallbackGuard value) {
        value.getClass();
        callbackGuard = value;
    }

    /**
     * Null until the platform bridge holds a platform.
     */
    private final TrackingTransparency getTrackingTransparency() {
        final WildlifePlatform platform = WildlifePlatformUnityBridge.INSTANCE.getPlatform();
        if (platform == null) {
            return null;
        }
        return platform.getTrackingTransparency();
    }


    /**
     * Receives the same wire values that readStatus returns.
     */
    final native void nativeOnStatusResolved(int statusWireValue);
}
