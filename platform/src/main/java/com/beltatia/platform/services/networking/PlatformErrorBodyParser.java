/*
 * Pulls the human-readable message out of a Platform service's JSON error body, or yields null
 * when there is none to show.
 */
package com.beltatia.platform.services.networking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public final class PlatformErrorBodyParser {

    public static final PlatformErrorBodyParser INSTANCE = new PlatformErrorBodyParser();

    private static final String MESSAGE_FIELD = "message";

    private PlatformErrorBodyParser() {
    }

    /**
     * Returns null for null or empty text, for JSON that fails to parse (logged through
     * NetworkingLog), for a top-level value that is not an object, for a missing or non-string
     * message field and for an empty message. Example: {"message":"Denied"} gives Denied, while
     * {"message":42} gives null.
     */
    public final String parseMessage(String str) {
        JsonElement jsonElementParseString;
        JsonElement jsonElement = null;
        if (str != null && str.length() != 0) {
            try {
                jsonElementParseString = JsonParser.parseString(str);
            } catch (JsonParseException e) {
                NetworkingLog.INSTANCE.d("Failed to parse Platform service error body as JSON.", e);
                return null;
            }
        } else {
            jsonElementParseString = null;
        }
        if (jsonElementParseString instanceof JsonObject) {
            jsonElement = jsonElementParseString.getAsJsonObject().get(MESSAGE_FIELD);
        }
        if (!(jsonElement instanceof JsonPrimitive) || !jsonElement.getAsJsonPrimitive().isString()) {
            return null;
        }
        String string = jsonElement.getAsString();
        if (string.length() == 0) {
            return null;
        }
        return string;
    }
}
