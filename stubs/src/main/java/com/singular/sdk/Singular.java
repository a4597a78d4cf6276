// Stand-in for the Singular SDK (an attribution service, not rebuilt). init keeps the
// configuration, gives the device an SDID (the custom one, or a random one kept for the install)
// and answers through the SDID handler; events are kept and printed instead of being sent; global
// properties are kept (at most five). Singular's servers would report the device attribution; here
// a test or a run hands it in through reportDeviceAttribution.
package com.singular.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Singular {
    private static final String TAG = "Singular";
    private static final int MAX_GLOBAL_PROPERTIES = 5;
    private static SingularConfig config;
    private static final Map<String, String> globalProperties = new LinkedHashMap<>();
    /** Each event given to the SDK, as "name json", oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static synchronized boolean init(Context context, SingularConfig singularConfig) {
        if (singularConfig == null || singularConfig.apiKey == null || singularConfig.apiKey.isEmpty()) {
            return false;
        }
        config = singularConfig;
        globalProperties.clear();
        globalProperties.putAll(singularConfig.globalProperties);
        if (singularConfig.sdidAccessorHandler != null) {
            if (singularConfig.customSdid != null) {
                singularConfig.sdidAccessorHandler.didSetSdid(singularConfig.customSdid);
            } else {
                SharedPreferences prefs = context.getSharedPreferences("singular-stand-in", Context.MODE_PRIVATE);
                String sdid = prefs.getString("sdid", null);
                if (sdid == null) {
                    sdid = UUID.randomUUID().toString();
                    prefs.edit().putString("sdid", sdid).apply();
                }
                singularConfig.sdidAccessorHandler.sdidReceived(sdid);
            }
        }
        return true;
    }

    /** What Singular's servers would report for this device; passed to the configured handler. */
    public static void reportDeviceAttribution(Map<String, Object> attributes) {
        SingularConfig current;
        synchronized (Singular.class) {
            current = config;
        }
        if (current != null && current.deviceAttributionHandler != null) {
            current.deviceAttributionHandler.onDeviceAttributionInfoReceived(attributes);
        }
    }

    public static boolean event(String name) {
        return keep(name, "{}");
    }

    public static boolean eventJSON(String name, JSONObject args) {
        return keep(name, args.toString());
    }

    public static boolean customRevenue(String name, String currency, double amount) {
        return customRevenue(name, currency, amount, new LinkedHashMap<>());
    }

    public static boolean customRevenue(String name, String currency, double amount, Map<String, Object> args) {
        Map<String, Object> all = new LinkedHashMap<>(args);
        all.put("r", amount);
        all.put("pcc", currency);
        return keep(name, new JSONObject(all).toString());
    }

    private static boolean keep(String name, String json) {
        synchronized (Singular.class) {
            if (config == null) return false;
        }
        String line = name + " " + json;
        events.add(line);
        Log.i(TAG, "event " + line);
        System.out.println("[Singular] event " + line);
        return true;
    }

    public static synchronized boolean setGlobalProperty(String key, String value, boolean overrideExisting) {
        if (globalProperties.containsKey(key) && !overrideExisting) return false;
        if (!globalProperties.containsKey(key) && globalProperties.size() >= MAX_GLOBAL_PROPERTIES) return false;
        globalProperties.put(key, value);
        return true;
    }

    public static synchronized void unsetGlobalProperty(String key) {
        globalProperties.remove(key);
    }

    public static synchronized void clearGlobalProperties() {
        globalProperties.clear();
    }

    public static synchronized Map<String, String> getGlobalProperties() {
        return new LinkedHashMap<>(globalProperties);
    }

    public static synchronized void setCustomUserId(String id) {
    }

    public static synchronized void unsetCustomUserId() {
    }
}
