/*
 * Error-code strings for the reference service, each equal to its constant's name. The class is a
 * singleton with a private constructor.
 */
package com.beltatia.platform_unity.services.reference;

public final class ReferenceErrorCodes {
    public static final ReferenceErrorCodes INSTANCE = new ReferenceErrorCodes();
    public static final String ECHO_REJECTED = "ECHO_REJECTED";
    public static final String INVALID_CONFIG = "INVALID_CONFIG";
    public static final String PERSIST_FAILED = "PERSIST_FAILED";

    private ReferenceErrorCodes() {
    }
}
