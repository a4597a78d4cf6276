/*
 * Keeps one process-wide map of request header values that callers fill from JSON strings and read
 * back through the singleton; each call merges into the map rather than replacing it.
 */
package com.beltatia.platform.core;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.google.gson.Gson;

public final class PlatformNetworking {
    public static final String PlayerIdHeader = "Wildlife-Platform-Player-Id";
    public static final String PlayerTokenHeader = "Wildlife-Platform-Player-Token";
    public static final String TenantIdHeader = "Wildlife-Platform-Tenant-Id";

    public static final PlatformNetworking INSTANCE = new PlatformNetworking();
    private static final String tag = "PlatformNetworking";
    private static final Map<String, String> persistentHeaders = new LinkedHashMap();

    private PlatformNetworking() {
    }

    /**
     * Stores the specified Headers
     *
     * @param platformHeadersAsJson A Json string representing the headers to be stored
     */
    public static final void setPlatformHeaderFromJSON(String platformHeadersAsJson) {
        Map headers;
        try {
            // Gson returns null for empty input, which requireNonNull turns into an exception, so
            // the catch path logs and leaves the stored headers untouched.
            Object instance = new Gson().fromJson(platformHeadersAsJson, Map.class);
            Objects.requireNonNull(instance);
            headers = (Map) instance;
        } catch (Exception e) {
            // the raw JSON may carry the player token, so it is not logged
            Log.w(
                    tag,
                    "Couldn't deserialize and store headers, error: " + e.getMessage()
            );
            return;
        }

        // Existing keys are overwritten and keys absent from this JSON are kept; storing {"a":"1"}
        // then {"b":"2"} leaves both entries.
        persistentHeaders.putAll(headers);
    }

    public final Map<String, String> getPlatformHeaders() {
        return persistentHeaders;
    }
}
