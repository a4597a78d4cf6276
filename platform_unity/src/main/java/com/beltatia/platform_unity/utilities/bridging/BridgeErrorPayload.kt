package com.beltatia.platform_unity.utilities.bridging

/**
 * An error payload carried across the bridge.
 */
interface BridgeErrorPayload {

    /** The error code. */
    val code: String

    /** The human-readable description. */
    val message: String
}
