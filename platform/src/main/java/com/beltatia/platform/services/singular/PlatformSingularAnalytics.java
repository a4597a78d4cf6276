/*
 * Turns Singular service activity into analytics events whose names start with singular:, each
 * carrying string attributes. Every send method does nothing when the analytics instance is null.
 * Free-form argument maps are reduced to one JSON string under args by serialize, and revenue
 * amounts pass through format so whole values lose their fractional part.
 */
package com.beltatia.platform.services.singular;

import com.beltatia.platform.api.analytics.Analytics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

public final class PlatformSingularAnalytics {
    private final Analytics analytics;

    public PlatformSingularAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Skips empty or whitespace-only values, so the map holds only keys that carry text.
     */
    private final void addIfPresent(Map<String, String> map, String key, String value) {
        if (StringsKt.isBlank(value)) {
            return;
        }
        map.put(key, value);
    }

    // Whole numbers are written without a fractional part
    private final String format(double d) {
        // For example, 12.0 becomes 12 and -3.0 becomes -3, while 12.5 stays 12.5. NaN, infinities
        // and magnitudes from 1.0E15 up fall back to String.valueOf, and Locale.ROOT keeps the
        // digits ASCII.
        if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 1.0E15d) {
            return String.format(Locale.ROOT, "%d", (long) d);
        }
        return String.valueOf(d);
    }

    /**
     * A failure is logged and replaced by {} so that the event is still sent.
     */
    private final String serialize(Map<String, ? extends Object> map) {
        try {
            return new JSONObject(map).toString();
        } catch (Throwable th) {
            PlatformSingularLog.INSTANCE.error("Could not serialize the event attributes; reporting them as an empty object.", th);
            return "{}";
        }
    }

    public final void sendAttributionFailedEvent(Throwable error, String type) {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            String message = error.getMessage();
            if (message == null) {
                message = "";
            }
            Pair pair = new Pair("error", message);
            Pair pair2 = new Pair("type", type);
            // An exception without a simple name, such as one from an anonymous class, reports an
            // empty string, as a null message does above.
            String simpleName = Reflection.getOrCreateKotlinClass(error.getClass()).getSimpleName();
            if (simpleName == null) {
                simpleName = "";
            }
            analytics.sendEvent("singular:AttributionFailed", MapsKt.mapOf(pair, pair2, new Pair("exception", simpleName)), false);
        }
    }

    public final void sendAttributionReceivedEvent(String campaign, String source, String creative, String rawData) {
        // Insertion order is kept, so the attributes that are present appear as campaign, source,
        // creative, rawData. The event is still sent when all four are blank, with an empty map.
        LinkedHashMap attributes = new LinkedHashMap();
        addIfPresent(attributes, "campaign", campaign);
        addIfPresent(attributes, "source", source);
        addIfPresent(attributes, "creative", creative);
        addIfPresent(attributes, "rawData", rawData);
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:AttributionReceived", attributes, false);
        }
    }

    public final void sendConfigureFacebookAnonymousIdEvent(String anonymousId) {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:ConfigureFBAnon", MapsKt.mapOf(new Pair("anonId", anonymousId), new Pair("init", "automatic")), false);
        }
    }

    public final void sendConfigureFirebaseAppInstanceIdEvent(String appInstanceId) {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:ConfigureFirebaseAppInstanceId", MapsKt.mapOf(new Pair("appInstanceId", appInstanceId), new Pair("init", "automatic")), false);
        }
    }

    public final void sendCustomRevenueEvent(String name, String currency, double amount, Map<String, ? extends Object> map) {
        Pair pair = new Pair("name", name);
        Pair pair2 = new Pair("currency", currency);
        Pair pair3 = new Pair("amount", format(amount));
        // Kept mutable so that args can be added; name, currency and amount are present even when
        // empty.
        Map attributes = MapsKt.mutableMapOf(new Pair[]{pair, pair2, pair3});
        if (map != null && !map.isEmpty()) {
            attributes.put("args", serialize(map));
        }
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:CustomRevenueEvent", attributes, false);
        }
    }

    public final void sendInitializeEvent() {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            // Carries no attributes at all, passing null rather than an empty map.
            analytics.sendEvent("singular:Initialize", null, false);
        }
    }

    public final void sendSingularEvent(String name, Map<String, ? extends Object> map) {
        // Handles args the same way as sendCustomRevenueEvent: a null or empty map adds no args
        // entry.
        Map attributes = MapsKt.mutableMapOf(new Pair[]{new Pair("name", name)});
        if (map != null && !map.isEmpty()) {
            attributes.put("args", serialize(map));
        }
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:Event", attributes, false);
        }
    }
}
