/*
 * Turns JSON strings from a bridge into platform configuration objects and turns fetch results
 * back into JSON reply envelopes. The decode methods parse raw text into the mutable payload
 * classes below. The to- methods map those payloads onto ConfigurationConfig and
 * ConfigurationFetchArguments and fill in defaults for fields left out. The encode, success and
 * failure methods write a ResultPayload that carries a success flag and either a value or an
 * error. The only state is the Gson instance, which every parse and write shares.
 */
package com.beltatia.platform_unity.services.configuration

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.api.configuration.ConfigurationFilter
import com.beltatia.platform.api.configuration.ConfigurationScopes
import com.beltatia.platform.services.configuration.ConfigurationAttribution
import com.beltatia.platform.services.configuration.ConfigurationConfig
import java.util.concurrent.TimeUnit

class ConfigurationBridgeSerializer(
    private val gson: Gson = Gson()
) {

    /**
     * Any Gson failure, such as malformed text or a field of the wrong type, is caught and becomes
     * null, so the caller must treat null as bad input.
     */
    fun decodeConfig(rawJson: String): ConfigPayload? {
        return runCatching { gson.fromJson(rawJson, ConfigPayload::class.java) }.getOrNull()
    }

    fun decodeRequest(rawJson: String): RequestPayload? {
        return runCatching { gson.fromJson(rawJson, RequestPayload::class.java) }.getOrNull()
    }

    /**
     * Sources are matched on wireName. Names with no match are logged and dropped, so
     * ["known","bogus"] yields one source. A missing list falls back to the defaults of a fresh
     * ConfigurationConfig, but an empty list stays empty and enables no sources.
     */
    fun toConfig(payload: ConfigPayload): ConfigurationConfig {
        val enabledSources = payload.enabledSources
            ?.mapNotNull { wireName ->
                val source = ConfigSource.entries.firstOrNull { it.wireName == wireName }
                if (source == null) {
                    Log.e(
                        TAG,
                        "Dropping the source '$wireName': this version of the SDK has no such source."
                    )
                }
                source
            }
            ?: ConfigurationConfig().enabledSources

        // A missing timeout becomes 3.0 seconds and a missing cache TTL becomes 300 seconds. A
        // missing systemMemorySize or gpuName keeps the payload's initial value of 0 or "".
        return ConfigurationConfig(
            enabledSources = enabledSources,
            defaultTimeoutSeconds = payload.defaultTimeoutSeconds ?: 3.0,
            systemMemorySize = payload.systemMemorySize,
            gpuName = payload.gpuName,
            configUrlCacheTtlSeconds = payload.configUrlCacheTtlSeconds ?: 300L
        )
    }

    /**
     * A request without an arguments object gets the default arguments, with no timeout override
     * and no filters.
     */
    fun toArguments(payload: ArgumentsPayload?): ConfigurationFetchArguments {
        if (payload == null) return ConfigurationFetchArguments()
        // Fractional seconds are kept to the millisecond, so 2.7 s becomes 2700 ms and 0.5 s becomes
        // 500 ms. Zero or negative results become null, which means no timeout override.
        val timeout = (payload.timeoutSeconds * TimeUnit.SECONDS.toMillis(1L))
            .toLong()
            .takeIf { it > 0L }
        return ConfigurationFetchArguments(
            timeoutMillis = timeout,
            appFilters = payload.appFilters.orEmpty().map {
                ConfigurationFilter(name = it.name, values = it.values.orEmpty())
            }
        ).apply {
            // These two are set inside apply after construction because they are assigned as
            // properties, not passed to the constructor.
            saveToDiskDisabled = payload.saveToDiskDisabled
            // A missing attribution object becomes ConfigurationAttribution.NONE. A present object
            // keeps hasProvider, and each missing string field becomes "".
            attribution = payload.attribution?.let {
                ConfigurationAttribution(
                    hasProvider = it.hasProvider,
                    installNetwork = it.installNetwork.orEmpty(),
                    installCampaignName = it.installCampaignName.orEmpty(),
                    installCampaignId = it.installCampaignId.orEmpty(),
                    singularSource = it.singularSource.orEmpty(),
                    singularCampaignName = it.singularCampaignName.orEmpty(),
                    singularCampaignId = it.singularCampaignId.orEmpty(),
                    singularCreative = it.singularCreative.orEmpty()
                )
            } ?: ConfigurationAttribution.NONE
        }
    }

    /**
     * The envelope always says success true, even when scopes.errors is not empty, because
     * per-scope errors travel inside the value. createdAt is cut from epoch milliseconds to whole
     * seconds by integer division, so 12999 ms becomes 12.
     */
    fun encodeOutcome(scopes: ConfigurationScopes): String {
        return gson.toJson(
            ResultPayload(
                success = true,
                value = OutcomePayload(
                    scopes = scopes.scopes.map {
                        ScopePayload(
                            scopeName = it.scopeName,
                            rawScopeJson = it.rawScopeJson,
                            source = it.source.wireName,
                            createdAt = it.createdAtEpochMillis / 1000L
                        )
                    },
                    errors = scopes.errors.map {
                        ErrorPayload(
                            errorType = it.errorType,
                            message = it.message,
                            scopeName = it.scopeName,
                            provider = it.provider
                        )
                    },
                    joinedErrorMessage = scopes.errorMessage
                )
            )
        )
    }

    /**
     * This fixed literal matches what a default Gson writes for a ResultPayload with success true,
     * since null value and error fields are left out.
     */
    fun success(): String = """{"success":true}"""

    /**
     * Unit only gives the type parameter a value, and value stays null. With a default Gson the
     * reply therefore holds just success and error.
     */
    fun failure(code: String, message: String): String {
        return gson.toJson(
            ResultPayload<Unit>(
                success = false,
                error = ErrorEnvelope(code = code, message = message)
            )
        )
    }

    /**
     * Uses the same failure envelope with the fixed code "UNAVAILABLE", so a caller can test one
     * code for an uninitialized state.
     */
    fun notInitialized(): String = failure(
        code = "UNAVAILABLE",
        message = "Configuration is not initialized."
    )

    /**
     * Returns true only when the text parses and its top level is an object. Arrays, primitives
     * and malformed text all give false.
     */
    fun isJsonObject(rawJson: String): Boolean {
        return runCatching { JsonParser.parseString(rawJson) is JsonObject }.getOrDefault(false)
    }

    /**
     * The shared reply shape: replies from encodeOutcome carry value, and replies from failure
     * carry error.
     */
    data class ResultPayload<T>(
        @SerializedName("success")
        val success: Boolean,
        @SerializedName("value")
        val value: T? = null,
        @SerializedName("error")
        val error: ErrorEnvelope? = null
    )

    data class ErrorEnvelope(
        @SerializedName("code")
        val code: String,
        @SerializedName("message")
        val message: String
    )

    /**
     * joinedErrorMessage is copied unchanged from ConfigurationScopes.errorMessage next to the
     * structured errors list.
     */
    data class OutcomePayload(
        @SerializedName("scopes")
        val scopes: List<ScopePayload>,
        @SerializedName("errors")
        val errors: List<ErrorPayload>,
        @SerializedName("joinedErrorMessage")
        val joinedErrorMessage: String
    )

    /**
     * source holds the wire name of the ConfigSource, and createdAt is in seconds, not
     * milliseconds.
     */
    data class ScopePayload(
        @SerializedName("scopeName")
        val scopeName: String,
        @SerializedName("rawScopeJson")
        val rawScopeJson: String,
        @SerializedName("source")
        val source: String,
        @SerializedName("createdAt")
        val createdAt: Long
    )

    data class ErrorPayload(
        @SerializedName("errorType")
        val errorType: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("scopeName")
        val scopeName: String,
        @SerializedName("provider")
        val provider: String
    )

    /**
     * The fields are vars with initial values so Gson fills only the keys it finds. The nullable
     * fields let toConfig tell a missing key from a given value and apply its defaults.
     */
    class ConfigPayload {
        @SerializedName("enabledSources")
        var enabledSources: List<String>? = null

        @SerializedName("defaultTimeoutSeconds")
        var defaultTimeoutSeconds: Double? = null

        @SerializedName("systemMemorySize")
        var systemMemorySize: Int = 0

        @SerializedName("gpuName")
        var gpuName: String = ""

        @SerializedName("configUrlCacheTtlSeconds")
        var configUrlCacheTtlSeconds: Long? = null
    }

    /**
     * source stays a raw string here, and arguments feeds toArguments, which accepts null.
     */
    class RequestPayload {
        @SerializedName("scopes")
        var scopes: List<String>? = null

        @SerializedName("source")
        var source: String? = null

        @SerializedName("arguments")
        var arguments: ArgumentsPayload? = null
    }

    /**
     * The default 0.0 timeout is turned into "no override" by toArguments, just like any negative
     * value.
     */
    class ArgumentsPayload {
        @SerializedName("timeoutSeconds")
        var timeoutSeconds: Double = 0.0

        @SerializedName("appFilters")
        var appFilters: List<FilterPayload>? = null

        @SerializedName("saveToDiskDisabled")
        var saveToDiskDisabled: Boolean = false

        @SerializedName("attribution")
        var attribution: AttributionPayload? = null
    }

    class FilterPayload {
        @SerializedName("name")
        var name: String = ""

        @SerializedName("values")
        var values: List<String>? = null
    }

    /**
     * Every string is nullable so a missing key stays null until toArguments replaces it with "".
     */
    class AttributionPayload {
        @SerializedName("hasProvider")
        var hasProvider: Boolean = false

        @SerializedName("installNetwork")
        var installNetwork: String? = null

        @SerializedName("installCampaignName")
        var installCampaignName: String? = null

        @SerializedName("installCampaignId")
        var installCampaignId: String? = null

        @SerializedName("singularSource")
        var singularSource: String? = null

        @SerializedName("singularCampaignName")
        var singularCampaignName: String? = null

        @SerializedName("singularCampaignId")
        var singularCampaignId: String? = null

        @SerializedName("singularCreative")
        var singularCreative: String? = null
    }

    private companion object {
        /**
         * Log tag used when toConfig drops an unknown source name.
         */
        const val TAG = "ConfigurationBridgeSerializer"
    }
}
