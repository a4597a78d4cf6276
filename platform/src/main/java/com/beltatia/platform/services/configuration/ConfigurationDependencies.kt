package com.beltatia.platform.services.configuration

import com.beltatia.platform.services.networking.NetworkingInternal
import com.beltatia.platform.utilities.dateprovider.DateProvider
import com.beltatia.platform.utilities.dateprovider.SystemDateProvider

/**
 * Foundation-tool dependencies + bundle-scope source + analytics sink of the
 * Configuration Service. Networking is reached only through
 * `NetworkingInternal`.
 */
data class ConfigurationDependencies(
    val networking: NetworkingInternal,
    val identity: ConfigurationIdentity,
    val device: ConfigurationDevice,
    val reachability: ConfigurationReachability,
    val cacheStore: ConfigurationCacheStore,
    val bundledScopes: ConfigurationBundledScopeSource,
    val counters: ConfigurationCounters,
    val analytics: ConfigurationAnalytics = ConfigurationAnalytics.NONE,
    val dateProvider: DateProvider = SystemDateProvider(),
    val scheduler: ConfigurationScheduler = ExecutorConfigurationScheduler()
)
