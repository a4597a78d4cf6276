/*
 * Builds the configuration service by turning the caller's options and the already-built
 * networking, device-info, identification and telemetry services into one
 * ConfigurationDependencies bundle for ConfigurationImpl. Only two timing fields of the options'
 * config are changed, from milliseconds to seconds; everything else is copied unchanged. One
 * identity adapter is shared: the dependencies get it directly, and the cache store and
 * bundled-scope source reach it through lambdas. Those lambdas read environment and player account
 * id each time they are invoked, not once at composition. All five counters write to the same
 * telemetry metrics.
 */
package com.beltatia.platform.services.platform.builder.composers

import android.content.Context
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationOptions
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.services.configuration.AesConfigurationCacheStore
import com.beltatia.platform.services.configuration.AssetsConfigurationBundledScopeSource
import com.beltatia.platform.services.configuration.BoundConfigurationAnalytics
import com.beltatia.platform.services.configuration.ConfigurationCounters
import com.beltatia.platform.services.configuration.ConfigurationDependencies
import com.beltatia.platform.services.configuration.ConfigurationImpl
import com.beltatia.platform.services.configuration.ConfigurationInternal
import com.beltatia.platform.services.configuration.ConnectivityConfigurationReachability
import com.beltatia.platform.services.configuration.DeviceInfoConfigurationDevice
import com.beltatia.platform.services.configuration.EmptyConfigurationBundledScopeSource
import com.beltatia.platform.services.configuration.IdentificationConfigurationIdentity
import com.beltatia.platform.services.configuration.TelemetryConfigurationCounter
import com.beltatia.platform.services.deviceinfo.DeviceInfoInternal
import com.beltatia.platform.services.networking.NetworkingInternal

/**
 * Composes the configuration service from the networking service, identification, a device-info adapter, a
 * reachability probe, an AES cache store, the bundled scopes and telemetry counters. It always produces a service.
 */
internal object ConfigurationComposer {
    /**
     * There is no failure path, so the caller must pass networking and device info that are
     * already composed.
     */
    fun make(
        context: Context,
        options: ConfigurationOptions?,
        identification: Identification,
        deviceInfo: DeviceInfoInternal,
        networking: NetworkingInternal,
        telemetry: Telemetry,
    ): ConfigurationInternal {
        // Null options fall back to a default ConfigurationOptions, so the base config, the
        // timeouts and the bundled-scope root all come from its defaults.
        val resolved = options ?: ConfigurationOptions()
        // The timeout keeps its fraction and the TTL does not: 2500 ms gives a timeout of 2.5
        // seconds but a TTL of 3 seconds. A TTL of 0 or a negative value is passed through
        // unchanged.
        val baseConfig =
            resolved.config.copy(
                defaultTimeoutSeconds = resolved.`getDefaultTimeoutMillis$platform_release`() / 1000.0,
                configUrlCacheTtlSeconds = wholeSeconds(resolved.`getConfigUrlCacheTtlMillis$platform_release`()),
            )
        // The device-info service is wrapped once, and that adapter is the only device the
        // dependencies receive.
        val device = DeviceInfoConfigurationDevice(deviceInfo)
        // This one instance is handed to the dependencies and also captured by the cache-store and
        // bundled-scope lambdas, so all of them see the same identity.
        val identity = IdentificationConfigurationIdentity(identification)
        // The metrics are read once here; each counter below is bound to this same object under
        // its own metric name.
        val metrics = telemetry.metrics
        // Bundled scopes are read from the app's assets only when a root is set and the bundled-assets source is enabled.
        val bundledScopesRoot = resolved.bundledScopesRoot
        // The bundled-scope check below reads enabledSources from baseConfig. The copy left that
        // field as it was in the options' config.
        return ConfigurationImpl(
            config = baseConfig,
            dependencies =
                ConfigurationDependencies(
                    networking = networking,
                    identity = identity,
                    device = device,
                    reachability = ConnectivityConfigurationReachability(context),
                    cacheStore =
                        AesConfigurationCacheStore(context, { identity.environment }, { identity.playerAccountId }),
                    bundledScopes =
                        if (bundledScopesRoot != null &&
                            baseConfig.enabledSources.contains(ConfigSource.BUNDLED_ASSETS)
                        ) {
                            // The root is known to be non-null here because of the check above.
                            // Scopes are read from the app's assets under that root, and the
                            // environment is resolved when the source asks for it.
                            AssetsConfigurationBundledScopeSource(context.assets, bundledScopesRoot) { identity.environment }
                        } else {
                            // This empty source is used when the root is null, and also when a
                            // root is set but BUNDLED_ASSETS is not among the enabled sources.
                            EmptyConfigurationBundledScopeSource()
                        },
                    counters =
                        ConfigurationCounters(
                            success = TelemetryConfigurationCounter(metrics, "wildlife.platform.sdk.configuration.manager.success"),
                            error = TelemetryConfigurationCounter(metrics, "wildlife.platform.sdk.configuration.manager.error"),
                            fallback = TelemetryConfigurationCounter(metrics, "wildlife.platform.sdk.configuration.manager.fallback"),
                            failure = TelemetryConfigurationCounter(metrics, "wildlife.platform.sdk.configuration.manager.failure"),
                            configServing = TelemetryConfigurationCounter(metrics, "wildlife.platform.sdk.configuration.manager.config_serving"),
                        ),
                    analytics = BoundConfigurationAnalytics(),
                ),
        )
    }

    /** Whole seconds (rounded up) for a milliseconds value; a non-positive value passes through. */
    private fun wholeSeconds(milliseconds: Long): Long = if (milliseconds > 0L) (milliseconds + 999L) / 1000L else milliseconds
}
