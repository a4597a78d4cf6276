package com.beltatia.platform_unity.utilities.bridging;

/**
 * Error codes the bridges attach to their errors.
 */
public final class BridgeErrorCodes {

    /** The requested component is unavailable. */
    public static final String UNAVAILABLE = "UNAVAILABLE";

    /**
     * Holds only constants, and this is its single instance.
     */
    public static final BridgeErrorCodes INSTANCE = new BridgeErrorCodes();

    private BridgeErrorCodes() {}
}
