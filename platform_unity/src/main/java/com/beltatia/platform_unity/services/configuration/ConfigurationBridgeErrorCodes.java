/*
 * Holds the string error codes that the Configuration Unity bridge reports. The private
 * constructor means INSTANCE is the only object, so the codes are read as static constants.
 */
package com.beltatia.platform_unity.services.configuration;

/**
 * Error codes returned by the Configuration Unity bridge.
 */
public final class ConfigurationBridgeErrorCodes {

    public static final ConfigurationBridgeErrorCodes INSTANCE = new ConfigurationBridgeErrorCodes();

    public static final String INVALID_CONFIG = "INVALID_CONFIG";

    public static final String UNAVAILABLE = "UNAVAILABLE";

    public static final String FETCH_FAILED = "FETCH_FAILED";

    public static final String CLEAN_FAILED = "CLEAN_FAILED";

    private ConfigurationBridgeErrorCodes() {
    }
}
