/*
 * Records one request attempt as immutable values: its result, timing, error state, and whether
 * another attempt follows after a backoff.
 */
package com.beltatia.platform.services.networking

import com.beltatia.platform.api.PlatformBindingApi

@PlatformBindingApi
data class NetworkingAttempt(
    val number: Int,
    val url: String,
    val method: String,
    val statusCode: Int,
    val isTimeout: Boolean,
    val durationMilliseconds: Double,
    val errorMessage: String?,
    val isError: Boolean,
    val willRetry: Boolean,
    val backoffSeconds: Int,
    val maxAttempts: Int,
    val warnings: List<String>,
    val logMessage: String,
)
