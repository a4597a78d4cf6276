package com.beltatia.platform.api.networking

import com.beltatia.platform.api.PlatformBindingApi

/**
 * Per-request knobs for timeout, retry, and platform-header stamping.
 */
data class NetworkingRequestOptions @JvmOverloads constructor(
    // Timeout for a single attempt, in milliseconds.
    val requestTimeoutMillis: Long = DEFAULT_REQUEST_TIMEOUT_MILLIS,
    // Base wait between retries with exponential backoff, in milliseconds.
    val exponentialBackoffRetryIntervalMillis: Long = DEFAULT_RETRY_INTERVAL_MILLIS,
    // Maximum number of attempts for a single request.
    val exponentialBackoffMaxAttempts: Int = DEFAULT_MAX_ATTEMPTS,
    // Whether URLs constructed with a default port are normalized.
    val normalizeDefaultPort: Boolean = false,
    // Indicates whether Platform Headers will be stamped in the request.
    val enablePlatformHeaders: Boolean = false
) {
    /**
     * Whether the platform headers already present on the request are overwritten.
     */
    @PlatformBindingApi
    var overridePlatformHeaders: Boolean = false

    /**
     * Optional maximum retry time interval in milliseconds; [NO_MAX_RETRY_INTERVAL] means no maximum.
     */
    @PlatformBindingApi
    var maxRetryIntervalMillis = NO_MAX_RETRY_INTERVAL

    /**
     * Compile-time constants, visible to bindings, that supply the constructor defaults.
     */
    companion object {
        /**
         * Thirty seconds for each attempt, not for the request as a whole.
         */
        @PlatformBindingApi
        const val DEFAULT_REQUEST_TIMEOUT_MILLIS: Long = 30_000L

        /**
         * Zero means no cap, so a cap of zero milliseconds cannot be requested.
         */
        @PlatformBindingApi
        const val NO_MAX_RETRY_INTERVAL: Long = 0L

        /**
         * One second base wait between retries, before exponential backoff grows it.
         */
        @PlatformBindingApi
        const val DEFAULT_RETRY_INTERVAL_MILLIS: Long = 1_000L

        /**
         * Caps total attempts for one request at five.
         */
        @PlatformBindingApi
        const val DEFAULT_MAX_ATTEMPTS: Int = 5
    }
}
