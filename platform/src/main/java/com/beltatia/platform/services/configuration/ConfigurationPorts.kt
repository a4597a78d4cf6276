package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.configuration.ConfigurationCacheError

/** Reads a bundled scope (`<scope>.json`) from the app's assets. */
interface ConfigurationBundledScopeSource {
    fun read(assetPath: String): Outcome<String?, ConfigurationBundledFailure>
}

/** The device values the configuration service filters on. */
interface ConfigurationDevice {
    val model: String
    val countryCode: String
    val languageCode: String
    val systemVersion: String
    val totalMemorySize: Int
    val gpuName: String
}

/** Whether the configuration service can reach the network. */
interface ConfigurationReachability {
    val isNetworkReachable: Boolean
}

/** A telemetry counter of the configuration service. */
interface ConfigurationCounter {
    fun add(value: Int, tags: Map<String, String>?)
}

/** Where the configuration service sends its analytics events. */
interface ConfigurationAnalytics {
    fun bind(analytics: Analytics)

    fun send(eventName: String, attributes: Map<String, String>)

    companion object {
        /** Drops every event. */
        val NONE: ConfigurationAnalytics = object : ConfigurationAnalytics {
            override fun bind(analytics: Analytics) {}

            override fun send(eventName: String, attributes: Map<String, String>) {}
        }
    }
}

/** The disk cache of fetched scopes, one entry per scope name. */
interface ConfigurationCacheStore {
    val directoryExists: Boolean

    fun read(scope: String): Outcome<String?, ConfigurationCacheError>

    fun write(scope: String, payload: String): Outcome<Unit, ConfigurationCacheError>

    fun delete(scope: String): Outcome<Unit, ConfigurationCacheError>

    fun deleteAll(): Outcome<Unit, ConfigurationCacheError>
}
