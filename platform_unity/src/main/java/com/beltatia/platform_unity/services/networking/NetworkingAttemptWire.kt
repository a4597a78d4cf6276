/*
 * Holds a flat copy of one core networking attempt, with every field taken over unchanged except
 * the error message, which is made non-null. Instances are built from the core attempt by the
 * companion's from mapper.
 */
package com.beltatia.platform_unity.services.networking

import com.beltatia.platform.services.networking.NetworkingAttempt

/**
 * Wire representation of a [NetworkingAttempt].
 */
data class NetworkingAttemptWire(
    val number: Int,
    val url: String,
    val method: String,
    val statusCode: Int,
    val isTimeout: Boolean,
    val durationMilliseconds: Double,
    val errorMessage: String,
    val isError: Boolean,
    val willRetry: Boolean,
    val backoffSeconds: Int,
    val maxAttempts: Int,
    val warnings: List<String>,
    val logMessage: String
) {
    /**
     * A null error message and an empty one both become an empty string, so a receiver cannot tell
     * them apart; isError still carries the error state on its own.
     */
    companion object {
        /**
         * Maps the core attempt into the wire shape. A missing error message becomes an empty string.
         */
        fun from(attempt: NetworkingAttempt): NetworkingAttemptWire = NetworkingAttemptWire(
            number = attempt.number,
            url = attempt.url,
            method = attempt.method,
            statusCode = attempt.statusCode,
            isTimeout = attempt.isTimeout,
            durationMilliseconds = attempt.durationMilliseconds,
            errorMessage = attempt.errorMessage ?: "",
            isError = attempt.isError,
            willRetry = attempt.willRetry,
            backoffSeconds = attempt.backoffSeconds,
            maxAttempts = attempt.maxAttempts,
            warnings = attempt.warnings,
            logMessage = attempt.logMessage
        )
    }
}
