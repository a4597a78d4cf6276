package com.beltatia.platform_unity.utilities.bridging;

import dorsavan.host.vm0;

/**
 * {@link BridgingSerializer} backed by a Gson instance. Deserialization failure returns null instead of
 * throwing.
 */
public final class GsonBridgingSerializer implements BridgingSerializer {

    public GsonBridgingSerializer(vm0 gson) {
        gson.getClass();
        this.gson = gson;
    }

    public GsonBridgingSerializer() {
        this(new vm0());
    }


    @Override
    public <T> T deserialize(String serialized, Class<T> valueType) {
        // Null arguments throw here, outside the try, so they are not turned into null.
        serialized.getClass();
        valueType.getClass();
        try {
            return (T) gson.b(valueType, serialized);
        } catch (Exception ignored) {
            return null;
        }
    }


    @Override
    public <T> String serialize(T value) {
        return gson.g(value);
    }

    private final vm0 gson;

}
