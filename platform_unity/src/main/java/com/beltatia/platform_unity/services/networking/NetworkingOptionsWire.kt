package com.beltatia.platform_unity.services.networking

import com.beltatia.platform.api.networking.NetworkingRequestOptions
import java.util.concurrent.TimeUnit

/**
 * Wire representation of [NetworkingRequestOptions].
 *
 * All interval/timeout fields are plain numeric seconds.
 */
data class NetworkingOptionsWire(
    val requestTimeoutInSeconds: Int = NetworkingWireDtosKt.millisecondsToSeconds(30000L),
    val exponentialBackoffRetryIntervalInSeconds: Int = NetworkingWireDtosKt.millisecondsToSeconds(1000L),
    val exponentialBackoffMaxAttempts: Int = 5,
    val maxRetryIntervalInSeconds: Int = NetworkingWireDtosKt.millisecondsToSeconds(0L),
    val normalizeDefaultPort: Boolean = false,
    val enablePlatformHeaders: Boolean = false,
    val overridePlatformHeaders: Boolean = false
) {
    /**
     * Maps the wire options onto the core [NetworkingRequestOptions]. The seconds-valued timeout
     * and intervals are converted to milliseconds.
     */
    fun toOptions(): NetworkingRequestOptions = NetworkingRequestOptions(
        TimeUnit.SECONDS.toMillis(requestTimeoutInSeconds.toLong()),
        TimeUnit.SECONDS.toMillis(exponentialBackoffRetryIntervalInSeconds.toLong()),
        exponentialBackoffMaxAttempts,
        normalizeDefaultPort,
        enablePlatformHeaders
    ).apply {
        // These two are set after construction because they aren't constructor arguments. Seconds
        // become milliseconds, e.g. 2 s becomes 2000 ms, and 0 stays 0.
        maxRetryIntervalMillis = TimeUnit.SECONDS.toMillis(maxRetryIntervalInSeconds.toLong())
        // The qualified this is required because inside apply a bare name would assign the
        // options' own property to itself.
        overridePlatformHeaders = this@NetworkingOptionsWire.overridePlatformHeaders
    }
}
