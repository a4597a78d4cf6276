package com.beltatia.platform_unity.utilities.bridging;

/**
 * Serializes data to and from JSON across the bridging layer.
 */
public interface BridgingSerializer {

    <T> T deserialize(String json, Class<T> valueType);

    <T> String serialize(T value);
}
