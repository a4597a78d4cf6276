package com.beltatia.platform_unity.services.authentication;

/**
 * Error codes returned by the Authentication Unity bridge.
 */
public final class AuthenticationErrorCodes {

    public static final AuthenticationErrorCodes INSTANCE = new AuthenticationErrorCodes();

    /**
     * The value is the string that crosses the bridge, so changing it changes what Unity receives.
     */
    public static final String NOT_INITIALIZED = "NOT_INITIALIZED";

    private AuthenticationErrorCodes() {
    }
}
