/*
 * Singleton helpers that turn text into a Gson object and turn a Gson element back into text,
 * returning null on failure instead of throwing.
 */
package com.beltatia.platform.services.configuration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ConfigurationJson {
    public static final ConfigurationJson INSTANCE = new ConfigurationJson();

    private ConfigurationJson() {
    }

    /**
     * Returns null when the text fails to parse or parses to something other than an object; for
     * example "[1]" gives null and "{}" gives an empty object.
     */
    public final JsonObject objectFrom(String str) {
        Object result;
        JsonElement jsonElement;
        // A null argument throws NullPointerException before any parsing is attempted.
        str.getClass();
        try {
            result = JsonParser.parseString(str);
        } catch (Throwable th) {
            result = null;
        }
        if (result == null) {
            result = null;
        }
        JsonElement parsedElement = (JsonElement) result;
        if (parsedElement == null) {
            return null;
        }
        if (!(parsedElement instanceof JsonObject)) {
            jsonElement = null;
        } else {
            jsonElement = parsedElement;
        }
        if (jsonElement != null) {
            return jsonElement.getAsJsonObject();
        }
        return null;
    }

    /**
     * Serializes the element through its toString; any exception raised while doing so yields null
     * instead.
     */
    public final String text(JsonElement jsonElement) {
        Object result;
        jsonElement.getClass();
        try {
            result = jsonElement.toString();
        } catch (Throwable th) {
            result = null;
        }
        if (result == null) {
            return null;
        }
        return (String) result;
    }

}
