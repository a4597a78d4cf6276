/*
 * Converts values to and from JSON through a single Gson instance for the bridging layer. Parsing
 * failures come back as null instead of exceptions.
 */
package com.beltatia.platform_unity.utilities.bridging;

import com.google.gson.Gson;

/**
 * {@link BridgingSerializer} backed by a Gson instance. Deserialization failure returns null instead of
 * throwing.
 */
public final class GsonBridgingSerializer implements BridgingSerializer {

    public GsonBridgingSerializer(Gson gson) {
        gson.getClass();
        this.gson = gson;
    }

    /**
     * Uses a Gson with default settings.
     */
    public GsonBridgingSerializer() {
        this(new Gson());
    }


    @Override
    public <T> T deserialize(String serialized, Class<T> valueType) {
        // Null arguments fail here, before the try block, so they throw rather than return null.
        serialized.getClass();
        valueType.getClass();
        try {
            // Malformed JSON and type mismatches both return null, so callers must treat null as
            // failure.
            return (T) gson.fromJson(serialized, valueType);
        } catch (Exception ignored) {
            return null;
        }
    }


    @Override
    public <T> String serialize(T value) {
        return gson.toJson(value);
    }

    private final Gson gson;

}
