package com.beltatia.platform.services.singular;

import com.beltatia.platform.api.analytics.Analytics;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import dorsavan.ads.d51;
import dorsavan.ads.dg1;
import dorsavan.ads.e22;
import dorsavan.ads.tp1;
import dorsavan.ads.up1;
import dorsavan.ads.ym1;

public final class PlatformSingularAnalytics {
    private final Analytics analytics;

    public PlatformSingularAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    private final void addIfPresent(Map<String, String> map, String key, String value) {
        if (e22.d0(value)) {
            return;
        }
        map.put(key, value);
    }

    // Whole numbers are written without a fractional part
    private final String format(double d) {
        if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 1.0E15d) {
            return String.format(Locale.ROOT, "%d", Arrays.copyOf(new Object[]{Long.valueOf((long) d)}, 1));
        }
        return String.valueOf(d);
    }

    private final String serialize(Map<String, ? extends Object> map) {
        Object obj;
        try {
            obj = new JSONObject(map).toString();
        } catch (Throwable th) {
            obj = new tp1(th);
        }
        Throwable exception = up1.a(obj);
        if (exception != null) {
            PlatformSingularLog.INSTANCE.error("Could not serialize the event attributes; reporting them as an empty object.", exception);
            obj = "{}";
        }
        return (String) obj;
    }

    public final void sendAttributionFailedEvent(Throwable error, String type) {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            String message = error.getMessage();
            if (message == null) {
                message = "";
            }
            dg1 pair = new dg1("error", message);
            dg1 pair2 = new dg1("type", type);
            String simpleName = ym1.a(error.getClass()).c();
            if (simpleName == null) {
                simpleName = "";
            }
            analytics.sendEvent("singular:AttributionFailed", d51.w(pair, pair2, new dg1("exception", simpleName)), false);
        }
    }

    public final void sendAttributionReceivedEvent(String campaign, String source, String creative, String rawData) {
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
            analytics.sendEvent("singular:ConfigureFBAnon", d51.w(new dg1("anonId", anonymousId), new dg1("init", "automatic")), false);
        }
    }

    public final void sendConfigureFirebaseAppInstanceIdEvent(String appInstanceId) {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:ConfigureFirebaseAppInstanceId", d51.w(new dg1("appInstanceId", appInstanceId), new dg1("init", "automatic")), false);
        }
    }

    public final void sendCustomRevenueEvent(String name, String currency, double amount, Map<String, ? extends Object> map) {
        dg1 pair = new dg1("name", name);
        dg1 pair2 = new dg1("currency", currency);
        dg1 pair3 = new dg1("amount", format(amount));
        Map attributes = d51.y(new dg1[]{pair, pair2, pair3});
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
            analytics.sendEvent("singular:Initialize", null, false);
        }
    }

    public final void sendSingularEvent(String name, Map<String, ? extends Object> map) {
        Map attributes = d51.y(new dg1[]{new dg1("name", name)});
        if (map != null && !map.isEmpty()) {
            attributes.put("args", serialize(map));
        }
        Analytics analytics = this.analytics;
        if (analytics != null) {
            analytics.sendEvent("singular:Event", attributes, false);
        }
    }
}
