/*
 * String codes naming kinds of platform build failure; the class has no state and its one instance
 * is INSTANCE.
 */
package com.beltatia.platform.services.platform;

import com.beltatia.platform.api.PlatformBindingApi;

@PlatformBindingApi
public final class PlatformBuildErrorWireCodes {

    /**
     * Each code's text equals its constant's name.
     */
    public static final String ALREADY_INITIALIZED = "ALREADY_INITIALIZED";

    public static final String FAILED_TO_INITIALIZE = "FAILED_TO_INITIALIZE";

    public static final PlatformBuildErrorWireCodes INSTANCE = new PlatformBuildErrorWireCodes();

    public static final String INVALID_CONFIG = "INVALID_CONFIG";

    public static final String PERSIST_FAILED = "PERSIST_FAILED";

    private PlatformBuildErrorWireCodes() {
    }
}
