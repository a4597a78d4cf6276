package com.beltatia.platform_unity.utilities.bridging;

/**
 * An error payload carried across the bridge.
 */
public interface BridgeErrorPayload {

    /** The error code. */
    String getCode();

    /** The human-readable description. */
    String getMessage();
}
