package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.configuration.ConfigSource

/**
 * Public configuration-service config. Carries the ordered source
 * precedence and the request timeout.
 */
@PlatformBindingApi
data class ConfigurationConfig(
    val enabledSources: List<ConfigSource> = ConfigSource.defaultPrecedence,
    val defaultTimeoutSeconds: Double = DEFAULT_TIMEOUT_SECONDS,
    val systemMemorySize: Int = 0,
    val gpuName: String = "",
    val configUrlCacheTtlSeconds: Long = DEFAULT_CONFIG_URL_CACHE_TTL_SECONDS
) {
    companion object {
        /**
         * Default for defaultTimeoutSeconds, in seconds. It is a Double, so fractional timeouts
         * such as 1.5 can be set without rounding to whole seconds.
         */
        const val DEFAULT_TIMEOUT_SECONDS: Double = 3.0
        // Default 5-minute TTL on the configUrl response cache.
        const val DEFAULT_CONFIG_URL_CACHE_TTL_SECONDS: Long = 300L
    }
}
