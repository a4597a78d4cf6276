package com.beltatia.platform_unity.services.singular;

import android.util.Log;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.singular.Singular;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.BridgeResult;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import java.util.Map;

import org.json.JSONException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.MapsKt;

/**
 * The Singular bridge: C# to the Singular service of the platform cached in
 * {@link WildlifePlatformUnityBridge}.
 *
 * <p>Every attribution read returns a String (empty when unknown), and {@link #readAttribution()}
 * snapshots all of them together so C# can pull them across in one bridge call.
 * {@link #readGlobalProperties()} returns the map as a JSON object.
 *
 * <p>The one up-call, {@link #nativeOnAttributionChanged(String)}, is delivered with a fresh
 * attribution snapshot, so a listener can take the values straight from it.
 */
public final class SingularUnityBridge {

    private static final String TAG = "SingularUnityBridge";

    public static final SingularUnityBridge INSTANCE = new SingularUnityBridge();

    private static final GsonBridgingSerializer serializer = new GsonBridgingSerializer();
    /**
     * This can be replaced through the setter below. Volatile so the delivering thread sees a
     * swap.
     */
    private static volatile UnityCallbackGuard callbackGuard = UnityCallbackGuard.shared;

    /**
     * Whether the attribution-changed up-call has been requested.
     * Volatile so the request is seen across threads.
     */
    private static volatile boolean callbackEnabled = false;

    private SingularUnityBridge() {
    }

    /**
     * Reports whether the platform build provides a Singular service.
     */
    public static final String attach() {
        // A missing platform and a platform without Singular both return the same UNAVAILABLE
        // failure.
        if (INSTANCE.getSingular() == null) {
            Log.e(TAG, "The platform build made no Singular service.");
            return INSTANCE.failure(
                "UNAVAILABLE",
                "The platform build made no Singular service."
            );
        }
        return serializer.serialize(BridgeResult.Companion.succeeded());
    }

    public static final void clearGlobalProperties() {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        it.clearGlobalProperties();
    }

    private final <T> T decode(String json, Class<T> clazz) {
        T value = (T) serializer.deserialize(json, clazz);
        // A request that fails to decode is logged and dropped.
        if (value == null)
            Log.e(TAG, "Failed to decode a Singular request; dropping it.");

        return value;
    }

    /**
     * Deliver an attribution-changed up-call for {@code service}'s current values.
     *
     * @param service the service the caller resolved earlier. If it is no longer the current
     *     service, or the callback is disabled, the up-call is dropped.
     */
    private void deliverAttributionChanged(Singular service) {
        // Dropped unless the callback is enabled and the handler's captured service is still the
        // current one. A handler left on an older service after the platform changed therefore
        // sends nothing.
        if (!callbackEnabled || getSingular() != service)
            return;

        // This snapshots the captured service, which the check above has just matched to the
        // current one.
        String attributionSnapshot = serializer.serialize((Object) SingularUnityBridge.INSTANCE.snapshot(service));

        // A change arriving after the player quit finds no engine; drop it.
        if (!callbackGuard.runIfEngineAlive(new AttributionChangedUpcall(attributionSnapshot)))
            Log.d(TAG, "An attribution change arrived after the player quit; dropping the up-call.");
    }

    public static final void disableAttributionChangedCallback() {
        // Only the flag is cleared and the subscription stays. Later deliveries return early until
        // the callback is enabled again.
        callbackEnabled = false;
    }

    public static final void dispose() {
        // The flag is cleared first, so a change arriving before the unsubscribe below is already
        // dropped.
        callbackEnabled = false;

        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        Event<Unit> attributionChangedEvent = it.getAttributionChangedEvent();
        if (attributionChangedEvent == null) return;
        attributionChangedEvent.unsubscribe(INSTANCE);
    }

    public static final void enableAttributionChangedCallback() {
        // The flag is set even with no service. Nothing is subscribed then, so no up-call fires
        // until a later enable finds a service.
        callbackEnabled = true;
        Singular it = INSTANCE.getSingular();
        if (it == null) return;

        // Capture the service so the delivery re-checks identity, not just liveness.
        final class AttributionChangedHandler extends Lambda implements Function2 {
            final Singular service;

            AttributionChangedHandler(Singular service) {
                super(2);
                this.service = service;
            }

            @Override
            public Object invoke(Object token, Object payload) {
                invoke((SingularUnityBridge) token, (Unit) payload);
                return Unit.INSTANCE;
            }

            public final void invoke(SingularUnityBridge token, Unit payload) {
                token.deliverAttributionChanged(this.service);
            }
        }
        // The handler is keyed by INSTANCE, the same key dispose() passes to unsubscribe.
        it.getAttributionChangedEvent().subscribe(INSTANCE, new AttributionChangedHandler(it));
    }

    final native void nativeOnAttributionChanged(String attribution);

    private final String failure(String code, String message) {
        return serializer.serialize((Object) BridgeResult.Companion.failed(code, message));
    }

    public static final void forceAttributionData(String json) {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        // A null argument is forwarded as an empty string, never as null.
        if (json == null)
            json = "";

        it.forceAttributionData(json);
    }

    public static final void forceAttributionValues(final String json) {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        // An undecodable request is logged by decode() and then ignored, with no result to C#.
        SingularForcedValuesPayload payload = INSTANCE.decode(json, SingularForcedValuesPayload.class);
        if (payload == null) return;
        String campaign = payload.getCampaign();
        if (campaign == null) campaign = "";
        String source = payload.getSource();
        if (source == null) source = "";
        String creative = payload.getCreative();
        if (creative == null) creative = "";
        it.forceAttributionValues(campaign, creative, source);
    }

    /**
     * @return the service behind the cached {@code WildlifePlatform}, or {@code null} while there
     *     is no platform.
     */
    private final Singular getSingular() {
        WildlifePlatform it = WildlifePlatformUnityBridge.INSTANCE.getPlatform();
        if (it == null) return null;
        return it.getSingular();
    }

    /**
     * Read the last-known attribution in one bridge call, as a JSON object (strings default to "").
     */
    public static final String readAttribution() {
        // With no service, this still returns a snapshot whose strings are all empty.
        return serializer.serialize((Object) SingularUnityBridge.INSTANCE.snapshot(INSTANCE.getSingular()));
    }

    /**
     * The custom global properties as a JSON object (empty when none).
     */
    public static final String readGlobalProperties() {
        Map properties;
        String json;
        Singular it = INSTANCE.getSingular();
        // A missing service and a null map both serialize as an empty map.
        if (it == null || (properties = it.getGlobalProperties()) == null)
            properties = (Map) MapsKt.emptyMap();

        json = serializer.serialize((Object) properties);
        return json;
    }

    public static final void resetAttributionData() {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;

        it.resetAttributionData();
    }

    public static final void sendCustomRevenueEvent(String json) throws JSONException {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        SingularCustomRevenuePayload payload = INSTANCE.decode(json, SingularCustomRevenuePayload.class);
        if (payload == null) return;
        String eventName = payload.getEventName();
        if (eventName == null) eventName = "";
        String currency = payload.getCurrency();
        if (currency == null) currency = "";
        Double amount = payload.getAmount();
        // A missing amount is sent as 0.0, so a malformed request still records a zero-value
        // revenue event.
        double amount1 = amount != null ? amount.doubleValue() : 0.0d;
        // Attributes that are not a JSON object reach the service as null. Malformed attribute
        // text throws JSONException out of this bridge call.
        it.sendCustomRevenueEvent(eventName, currency, amount1, SingularAttributes.INSTANCE.decode(payload.getAttributes()));
    }

    public static final void sendEvent(String json) throws JSONException {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        SingularEventPayload payload = INSTANCE.decode(json, SingularEventPayload.class);
        if (payload == null) return;
        String name = payload.getName();
        if (name == null) name = "";
        it.sendEvent(name, SingularAttributes.INSTANCE.decode(payload.getAttributes()));
    }

    public static final boolean setGlobalProperty(String json) {
        Singular it = INSTANCE.getSingular();
        // A false result covers a missing service, an undecodable payload, and a false return from
        // the service alike.
        if (it == null) return false;
        SingularGlobalPropertyPayload payload = (SingularGlobalPropertyPayload) INSTANCE.decode(json, SingularGlobalPropertyPayload.class);
        if (payload == null) return false;
        String key = payload.getKey();
        if (key == null) key = "";
        String value = payload.getValue();
        if (value == null) value = "";
        Boolean overrideExisting = payload.getOverrideExisting();

        // A missing overrideExisting is treated as false.
        return it.setGlobalProperty(key, value, overrideExisting != null ? overrideExisting.booleanValue() : false);
    }

    /**
     * Always returns a snapshot (never null); an absent service is read as empty string values.
     */
    private final SingularAttributionPayload snapshot(Singular it) {
        String data;
        // A null service is accepted here because readAttribution() passes getSingular() straight
        // through.
        String attributionCampaign = it != null ? it.getAttributionCampaign() : null;
        String campaign = attributionCampaign != null ? attributionCampaign : "";
        String attributionCampaignId = it != null ? it.getAttributionCampaignId() : null;
        String campaignId = attributionCampaignId != null ? attributionCampaignId : "";
        String attributionCampaignName = it != null ? it.getAttributionCampaignName() : null;
        String campaignName = attributionCampaignName != null ? attributionCampaignName : "";
        String attributionSource = it != null ? it.getAttributionSource() : null;
        String source = attributionSource != null ? attributionSource : "";
        String attributionCreative = it != null ? it.getAttributionCreative() : null;
        String creative = attributionCreative != null ? attributionCreative : "";
        String attributionData = it != null ? it.getAttributionData() : null;
        if (attributionData != null)
            data = attributionData;
        else
            data = "";
        return new SingularAttributionPayload(campaign, campaignId, campaignName, source, creative, data);
    }

    public static final void unsetGlobalProperty(final String key) {
        Singular it = INSTANCE.getSingular();
        if (it == null) return;
        String propertyKey = key;
        if (propertyKey == null)
            propertyKey = "";

        it.unsetGlobalProperty(propertyKey);
    }

    /**
     * The guard attribution changes are delivered through.
     */
    public final UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    public final void setCallbackGuard$platform_unity_release(UnityCallbackGuard it) {
        callbackGuard = it;
    }
}
