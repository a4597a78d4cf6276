package com.beltatia.platform_unity.services.singular;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Turns the untyped {@code attributes} object of a payload into a plain map.
 */
public final class SingularAttributes {

    public static final SingularAttributes INSTANCE = new SingularAttributes();

    private SingularAttributes() {
    }

    /**
     * Decode the {@code attributes} object of a Singular event payload.
     *
     * <p>Returns null unless it is a JSON object. Nested objects become maps, arrays become
     * collections, and JSON nulls are left out.
     */
    public final Map<String, Object> decode(JsonElement json) throws JSONException {
        if (!(json instanceof JsonObject))
            return null;

        // The payload is re-parsed from its text form, so malformed text throws JSONException to
        // the caller rather than returning null.
        return toMap(new JSONObject(json.toString()));
    }

    private final Map<String, Object> toMap(JSONObject json) {
        // Insertion order follows the order JSONObject.keys() yields, so the map can be iterated
        // in that order.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator keys = json.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = toValue(json.opt(key));
            if (value != null)
                map.put(key, value);
        }
        return map;
    }

    private final Object toValue(Object raw) {
        // A Java null and a JSON null both drop out. For a key, that means the key is absent from
        // the map rather than mapped to null.
        if (raw == null ? true : raw.equals(JSONObject.NULL))
            return null;
        else if (raw instanceof JSONObject)
            return this.toMap((JSONObject) raw);
        else if (!(raw instanceof JSONArray))
            return raw;
        else {
            JSONArray array = (JSONArray) raw;
            Iterable indices = RangesKt.until(0, array.length());
            Collection values = new ArrayList<>();
            Iterator iterator = indices.iterator();

            while (iterator.hasNext()) {
                int index = ((IntIterator) iterator).nextInt();
                // Null elements are skipped rather than kept, so [1, null, 2] becomes a
                // two-element collection and later elements move to lower indices.
                Object element = INSTANCE.toValue(array.opt(index));
                if (element != null)
                    values.add(element);
            }
            return values;
        }
    }
}
