/*
 * Fetches named configuration scopes over the network in up to three requests and hands the result
 * to one callback. getScopes checks the input and reachability, merges platform, app and scope
 * filters into query parameters, and asks the server for a config URL; handleConfigurationResponse
 * then either uses the inline configurations or follows the URL. Following a URL first tries the
 * optional disk cache when the same URL was downloaded for the same scope set within the TTL, then
 * downloads it, and on a failed download repeats the request asking for the full body. parse and
 * outcome turn each response into scopes and per-scope errors, while rememberUrl, isUrlCached and
 * forgetUrl share a lock-guarded map of recently downloaded URLs.
 */
package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.configuration.ConfigScope
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.api.configuration.ConfigurationFilter
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.NetworkingQueryParameter
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestHeader
import com.beltatia.platform.api.networking.NetworkingResponse
import com.beltatia.platform.services.networking.NetworkingInternal
import com.beltatia.platform.utilities.dateprovider.DateProvider
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonParser

/**
 * Fetches configuration scopes from the remote configuration API. When the server answers with a config URL,
 * the configuration is downloaded from it, or served from the disk cache if that URL was downloaded recently.
 */
class RemoteConfigurationProvider(
    private val networking: NetworkingInternal,
    private val identity: ConfigurationIdentity,
    private val device: ConfigurationDevice,
    private val reachability: ConfigurationReachability,
    private val dateProvider: DateProvider,
    private val config: ConfigurationConfig,
    private val diskCache: ConfigurationProvider? = null,
    private val configServingCounter: ConfigurationCounter? = null,
    private val analytics: ConfigurationAnalytics = ConfigurationAnalytics.NONE,
) : ConfigurationProvider {
    override val source = ConfigSource.REMOTE

    /**
     * Identifies one remembered config URL by environment, player account and scope set, so
     * another account, environment or scope combination never reuses it.
     */
    data class CachedUrlKey(val environment: String, val accountId: String, val scopeSet: String)

    /**
     * cachedAt holds the dateProvider's Unix seconds at the moment the download succeeded;
     * isUrlCached compares it against the TTL.
     */
    class CachedUrl(val url: String, val cachedAt: Long)

    private companion object {
        val HTTP_GET = HttpMethod.GET
    }
    /**
     * Guards every read and write of cachedUrls, since responses and cache lookups arrive on
     * callbacks that may run on other threads.
     */
    private val cachedUrlsLock = Any()
    /**
     * A zero or negative configured TTL falls back to 300 seconds, so the URL cache cannot be
     * switched off through config this way.
     */
    private val configUrlCacheTtlSeconds = if (config.configUrlCacheTtlSeconds > 0) config.configUrlCacheTtlSeconds else 300L
    /**
     * Holds at most one URL per key: rememberUrl overwrites, forgetUrl removes.
     */
    private val cachedUrls = linkedMapOf<CachedUrlKey, CachedUrl>()

    /**
     * Every exit reports through callback exactly once, either immediately for the two
     * precondition failures or later from the networking callbacks.
     */
    override fun getScopes(scopeNames: List<String>, arguments: ConfigurationFetchArguments, callback: (ConfigurationFetchAnswer) -> Unit) {
        if (scopeNames.isEmpty()) {
            // An empty list fails before any request; the scope name is "UnspecifiedScope" because
            // no single scope can be named.
            callback(ConfigurationFetchAnswer.failed(ConfigurationError("InvalidScopeArgument", "Scopes cannot be null or empty", "UnspecifiedScope", source.wireName)))
            return
        }
        if (!reachability.isNetworkReachable) {
            callback(ConfigurationFetchAnswer.failed(ConfigurationError("InternetNotReachable", "Internet not reachable", "UnspecifiedScope", source.wireName)))
            return
        }
        // Copied into a mutable list so the scope filter can be appended after the merged platform
        // and app filters.
        val builtFilters = ArrayList(filters(arguments.appFilters, arguments.attribution))
        // Blank names are dropped from the query only; the unfiltered scopeNames still drive
        // parsing, so a blank name comes back as ScopeNotFoundOnRemote. If every name is blank, no
        // configurationScopes filter is sent at all.
        val scopeValues = scopeNames.filter { it.isNotBlank() }
        if (scopeValues.isNotEmpty()) {
            builtFilters.add(ConfigurationFilter("configurationScopes", scopeValues))
        }
        val net = networking
        // "url" asks the server to answer with a config URL to download the configuration from.
        sendConfigurationRequest(net, builtFilters, "url") { decoded ->
            handleConfigurationResponse(net, decoded, scopeNames, builtFilters, arguments, callback)
        }
    }

    // Sends the configuration request with the filters as query parameters; the X-Config-Response header
    // selects whether the server answers with a config URL ("url") or the full body ("full").
    private fun sendConfigurationRequest(networking: NetworkingInternal, q: List<ConfigurationFilter>, xConfigResponse: String, callback: (NetworkingResponse) -> Unit) {
        // The two empty lambdas are passed as the other send callbacks; only the last one receives
        // the response.
        networking.send(
            NetworkingRequest(
                method = HTTP_GET,
                url = System.getProperty("platform.config.url") ?: "https://config-api.example/v1/configurations",
                queryParameters = q.map { NetworkingQueryParameter(it.name, it.values) },
                headers = listOf(NetworkingRequestHeader("X-Config-Response", listOf(xConfigResponse))),
            ),
            {},
            {},
            callback
        )
    }

    /**
     * appQueryParameters is the full filter list, kept so a failed download can resend the same
     * query asking for the full body.
     */
    private fun handleConfigurationResponse(networking: NetworkingInternal, decoded: NetworkingResponse, scopes: List<String>, appQueryParameters: List<ConfigurationFilter>, arguments: ConfigurationFetchArguments, callback: (ConfigurationFetchAnswer) -> Unit) {
        val parsed = parse(decoded, scopes)
        // A decoded answer with a configUrl follows the URL even when its configurations element
        // was an array or missing, because parse keeps the URL in those cases.
        if (parsed.decoded && !parsed.configUrl.isNullOrBlank()) {
            getScopesFromConfigUrl(networking, parsed.configUrl, scopes, appQueryParameters, arguments, callback)
            return
        }
        // Undecoded answers carry an error, so only successful inline answers are counted as
        // served.
        if (parsed.decoded) {
            reportServed("inline", null, scopes)
        }
        val parsedOutcome = outcome(parsed, scopes)
        // An inline answer invalidates any config URL remembered for these scopes.
        forgetUrl(scopes, arguments)
        callback(parsedOutcome)
    }

    // Serves the scopes from the disk cache when this config URL was downloaded recently; otherwise downloads it.
    private fun getScopesFromConfigUrl(networking: NetworkingInternal, configUrl: String, scopes: List<String>, appQueryParameters: List<ConfigurationFilter>, arguments: ConfigurationFetchArguments, callback: (ConfigurationFetchAnswer) -> Unit) {
        // Without a disk cache the remembered URLs are never consulted and every config URL is
        // downloaded.
        val cachedConfigs = diskCache
        // Both conditions must hold: the URL matches the one remembered for this scope set and is
        // still within the TTL.
        if (cachedConfigs != null && isUrlCached(configUrl, scopes)) {
            // The disk cache answers asynchronously; this function returns at once and the
            // callback continues the flow.
            cachedConfigs.getScopes(scopes, arguments) { cached ->
                val promoted = promote(cached, scopes)
                // A cache miss for any single scope makes promote return null, so the whole set is
                // downloaded rather than served partly from disk.
                if (promoted != null) {
                    ConfigurationLog.d("Config URL unchanged; served ${scopes.size} scope(s) from the disk cache without downloading.")
                    reportServed("disk_cache", configUrl, scopes)
                    callback(promoted)
                } else {
                    download(networking, configUrl, scopes, appQueryParameters, arguments, callback)
                }
            }
            return
        }
        download(networking, configUrl, scopes, appQueryParameters, arguments, callback)
    }

    private fun download(networking: NetworkingInternal, configUrl: String, scopes: List<String>, appQueryParameters: List<ConfigurationFilter>, arguments: ConfigurationFetchArguments, callback: (ConfigurationFetchAnswer) -> Unit) {
        ConfigurationLog.d("Server answered with config URL '$configUrl'; downloading the configuration from the CDN.")
        networking.send(
            NetworkingRequest(HTTP_GET, configUrl),
            {},
            {},
            { cdnResponse ->
                val cdn = parse(cdnResponse, scopes)
                // Both a decoded body and a configurations object are needed; a body with only a
                // configUrl or an array counts as a failed download.
                if (cdn.decoded && cdn.configurations != null) {
                    ConfigurationLog.d("Configuration downloaded from the CDN for ${scopes.size} scope(s).")
                    reportServed("downloaded", configUrl, scopes)
                    val downloaded = outcome(cdn, scopes)
                    // Remembering happens before the callback, so a repeated call made from inside
                    // the callback already sees the URL as cached.
                    rememberUrl(configUrl, scopes, downloaded, arguments)
                    callback(downloaded)
                } else {
                    // Download failed or unreadable: fall back to a full request so the call still resolves.
                    ConfigurationLog.w("Config CDN download failed (status ${cdnResponse.statusCode}); requesting the full configuration body instead.")
                    reportServed("full_fallback", configUrl, scopes)
                    // The fallback never tries another URL: the full response is parsed directly,
                    // and any configUrl it carries is ignored.
                    sendConfigurationRequest(networking, appQueryParameters, "full") { fullResponse ->
                        val fallback = outcome(parse(fullResponse, scopes), scopes)
                        // The URL that just failed to download is forgotten so the next call does
                        // not trust a disk copy tied to it.
                        forgetUrl(scopes, arguments)
                        callback(fallback)
                    }
                }
            }
        )
    }

    // Parsed response: whether it was decoded, its configUrl and configurations object, and the failure to
    // report, if any.
    internal class Answer(val decoded: Boolean, val configUrl: String?, val configurations: JsonObject?, val failure: ConfigurationFetchAnswer?)

    /**
     * Marks the answer as not decoded, so callers neither follow a URL nor count it as served.
     */
    private fun failedAnswer(error: ConfigurationError) =
        Answer(decoded = false, configUrl = null, configurations = null, failure = ConfigurationFetchAnswer.failed(error))

    /**
     * Every mode increments the counter, but the analytics event is sent only when a config URL
     * was involved, so "inline" is counted but not sent.
     */
    private fun reportServed(mode: String, configUrl: String?, scopes: List<String>) {
        configServingCounter?.add(1, mapOf("mode" to mode))
        if (configUrl != null) {
            analytics.send("configuration:ConfigServed", mapOf("mode" to mode, "configUrl" to configUrl, "scopes" to scopes.joinToString(",")))
        }
    }

    /**
     * Scopes are sorted before joining, so ["b", "a"] and ["a", "b"] share the key part "a,b".
     */
    private fun cachedUrlKey(scopes: List<String>) = CachedUrlKey(identity.environment, identity.playerAccountId, scopes.sorted().joinToString(","))

    // A config URL counts as cached only if this exact URL was remembered for these scopes within the TTL.
    private fun isUrlCached(configUrl: String, scopes: List<String>): Boolean {
        // The lookup happens under the lock; the time checks afterwards use the copied entry,
        // outside it.
        val entry = synchronized(cachedUrlsLock) { cachedUrls[cachedUrlKey(scopes)] } ?: return false
        val now = dateProvider.nowUnixSeconds
        val age = now - entry.cachedAt
        // With the default TTL of 300 and cachedAt 1000, now 1299 gives age 299 and counts as
        // cached, while now 1300 does not; a cachedAt later than now, for example after the clock
        // moves back, never counts.
        return configUrl == entry.url && entry.cachedAt <= now && age < configUrlCacheTtlSeconds
    }

    private fun rememberUrl(configUrl: String, scopes: List<String>, downloaded: ConfigurationFetchAnswer, arguments: ConfigurationFetchArguments) {
        // Only a download that returned every requested scope is remembered, so a partial answer
        // is fetched again next time; with saving to disk disabled nothing is remembered.
        if (arguments.saveToDiskDisabled || downloaded.scopes.size != scopes.size) return
        val entry = CachedUrl(configUrl, dateProvider.nowUnixSeconds)
        synchronized(cachedUrlsLock) {
            cachedUrls[cachedUrlKey(scopes)] = entry
        }
    }

    // Drops the config URL remembered for these scopes.
    private fun forgetUrl(scopes: List<String>, arguments: ConfigurationFetchArguments) {
        // With saving to disk disabled the map is left untouched, matching rememberUrl, which
        // never writes in that mode.
        if (arguments.saveToDiskDisabled) return
        synchronized(cachedUrlsLock) {
            cachedUrls.remove(cachedUrlKey(scopes))
        }
    }

    // Re-serves the disk-cached scopes stamped with this source and marked as already persisted.
    // Returns null when any scope is missing so the caller downloads instead.
    private fun promote(cached: ConfigurationFetchAnswer, scopes: List<String>): ConfigurationFetchAnswer? {
        // All promoted scopes share one timestamp taken now, not the time they were first cached.
        val now = dateProvider.nowUnixSeconds
        val promoted = ArrayList<ConfigScope>()
        for (name in scopes) {
            // Matching is by exact scope name, and the first cached entry with that name wins.
            val entry = cached.scopes.firstOrNull { it.scopeName == name } ?: return null
            promoted.add(ConfigScope(name, entry.rawScopeJson, source, epochMillisFromUnixSeconds(now)).apply { alreadyPersisted = true })
        }
        return ConfigurationFetchAnswer(promoted)
    }

    // Merges the app filters into the platform filters; an app filter replaces a platform filter of the same name.
    private fun filters(appFilters: List<ConfigurationFilter>, attribution: ConfigurationAttribution): List<ConfigurationFilter> {
        // Starts from the platform filters so their order is kept; app filters only replace
        // entries or append new ones.
        val merged = ArrayList(platformFilters(attribution))
        for (filter in appFilters) {
            // Multiple app values are joined into one comma-separated value, for example ["a",
            // "b"] becomes "a,b".
            val one = ConfigurationFilter(filter.name, filter.values.joinToString(","))
            val index = merged.indexOfFirst { it.name == filter.name }
            // Replacement keeps the position: an app filter named "region" overwrites the platform
            // "region" in place, while an unknown name is appended at the end.
            if (index >= 0) merged[index] = one else merged.add(one)
        }
        return merged
    }

    /**
     * Skips empty values only; a blank value made of spaces is still sent.
     */
    private fun addIfNotEmpty(list: MutableList<ConfigurationFilter>, name: String, value: String) {
        if (value.isNotEmpty()) list.add(ConfigurationFilter(name, value))
    }

    private fun platformFilters(attribution: ConfigurationAttribution): MutableList<ConfigurationFilter> {
        // A positive configured memory size wins; zero or negative falls back to the device's
        // total memory.
        val ramSize = config.systemMemorySize.takeIf { it > 0 }
        val result = mutableListOf(
            ConfigurationFilter("project", identity.projectId),
            ConfigurationFilter("environment", identity.environment),
            ConfigurationFilter("tenantId", identity.tenantId),
            ConfigurationFilter("playerId", identity.playerAccountId),
            ConfigurationFilter("deviceModel", device.model),
            ConfigurationFilter("region", device.countryCode),
            ConfigurationFilter("deviceLanguage", device.languageCode),
            ConfigurationFilter("gameVersion", identity.gameVersion),
            ConfigurationFilter("osVersion", device.systemVersion),
            ConfigurationFilter("buildNumber", identity.gameBuildNumber),
            ConfigurationFilter("sessionCount", identity.sessionCount.toString()),
            ConfigurationFilter("activateDateTimestamp", identity.firstInstallDateUnixSeconds.toString()),
            ConfigurationFilter("fiu", identity.deviceId),
            ConfigurationFilter("platformType", "PLATFORM_TYPE_DEVICE"),
            ConfigurationFilter("systemMemorySize", ramSize?.toString() ?: device.totalMemorySize.toString()),
            ConfigurationFilter("gpuName", config.gpuName.ifEmpty { device.gpuName }),
            ConfigurationFilter("platform", "android"),
        )
        // The attribution filters appear only when a provider is integrated, and each one is included only
        // when its value is set. install* wins; singular* is the fallback.
        if (!attribution.hasProvider) {
            return result
        }
        // With installNetwork empty and singularSource set, the singular value is sent; with both
        // empty the filter is omitted.
        addIfNotEmpty(result, "attributionSource", attribution.installNetwork.ifEmpty { attribution.singularSource })
        addIfNotEmpty(result, "attributionCampaign", attribution.installCampaignName.ifEmpty { attribution.singularCampaignName })
        addIfNotEmpty(result, "attributionCampaignId", attribution.installCampaignId.ifEmpty { attribution.singularCampaignId })
        addIfNotEmpty(result, "attributionCreative", attribution.singularCreative)
        return result
    }

    // Decodes a response into its configUrl and configurations object; failures come back as a failed Answer.
    private fun parse(decoded: NetworkingResponse, scopeNames: List<String>): Answer {
        // Errors name the scope only for single-scope requests; otherwise they use
        // "UnspecifiedScope".
        val scopeName = if (scopeNames.size == 1) scopeNames[0] else "UnspecifiedScope"
        val rawData = decoded.body?.toString(Charsets.UTF_8)
        val error = decoded.errorMessage
        // A transport error outranks any body: with no body it is reported as unreachable,
        // otherwise the body is decoded as an API error.
        if (error != null) {
            return if (rawData.isNullOrEmpty()) {
                failedAnswer(ConfigurationError("InternetNotReachable", "Request failed. Exception: No RawData available, probably internet isn't reachable: $error", scopeName, source.wireName))
            } else {
                failedAnswer(ConfigurationError("RemoteRequestFailed", "Request failed. Exception: ${ConfigurationApiError.decode(rawData, error).text}", scopeName, source.wireName))
            }
        }
        // No error and no body is a bad response that is not decoded, so no URL is followed.
        if (rawData == null) {
            return Answer(false, null, null, badResponse(scopeName))
        }

        // Any parser exception becomes a DeserializationFailedOnRemote answer instead of
        // propagating to the networking callback.
        val json = runCatching { JsonParser.parseString(rawData) }
            .getOrElse { return failedAnswer(ConfigurationError("DeserializationFailedOnRemote", "Deserialization failed: ${it.message}", scopeName, source.wireName)) }
            ?: return failedAnswer(ConfigurationError("DeserializationFailedOnRemote", "Deserialization failed: the response is not an object.", scopeName, source.wireName))
        val root = json as? JsonObject ?: return failedAnswer(ConfigurationError("DeserializationFailedOnRemote", "Deserialization failed: the response is not an object.", scopeName, source.wireName))

        // A configUrl that is not a primitive, such as an object or JSON null, is treated as
        // absent.
        val urlToDownload = (root.get("configUrl") as? JsonPrimitive)?.asString
        val configurationsElement = root.get("configurations")
        // A present "configurations" that is neither an object nor an array is a bad response; an array still
        // carries the configUrl but yields no configurations.
        if (configurationsElement != null && configurationsElement !is JsonNull && configurationsElement !is JsonObject && configurationsElement !is JsonArray) return Answer(false, null, null, badResponse(scopeName))
        // A missing, null or array configurations element still returns decoded with the URL but
        // carries a bad-response failure, which outcome reports if no URL is followed.
        val configurations = configurationsElement as? JsonObject ?: return Answer(true, urlToDownload, null, badResponse(scopeName))
        return Answer(true, urlToDownload, configurations, null)
    }

    // Converts a decoded response (configUrl + this request's configurations object) into the outcome for the
    // requested scopes.
    private fun outcome(answer: Answer, scopeNames: List<String>): ConfigurationFetchAnswer {
        // A stored failure is returned unchanged, so parse errors reach the callback as they were
        // built.
        if (answer.failure != null) return answer.failure
        // A decoded answer without failure or configurations yields an empty answer with no scopes
        // and no errors.
        val configurations = answer.configurations ?: return ConfigurationFetchAnswer()
        val now = dateProvider.nowUnixSeconds
        val scopes = ArrayList<ConfigScope>()
        val errors = ArrayList<ConfigurationError>()
        // Found and missing scopes are collected together, so a partial response still delivers
        // the scopes it has alongside one error per missing scope.
        for (scopeName in scopeNames) {
            // A scope that is absent or yields no text is reported as not found.
            val scopeData = configurations.get(scopeName)?.let { ConfigurationJson.INSTANCE.text(it) }
            if (scopeData == null) {
                errors.add(ConfigurationError("ScopeNotFoundOnRemote", "Scope not found on getConfigurations response: '$scopeName'", scopeName, source.wireName))
                continue
            }
            ConfigurationLog.d("Got scope '$scopeName' from the remote source ${source.wireName}")
            // Each scope gets the same timestamp, converted from the dateProvider's seconds.
            scopes.add(ConfigScope(scopeName, scopeData, source, epochMillisFromUnixSeconds(now)))
        }
        return ConfigurationFetchAnswer(scopes, errors)
    }

    /**
     * Shared by parse for null bodies, unexpected configurations types and answers that carry no
     * configurations object.
     */
    private fun badResponse(scopeName: String) =
        ConfigurationFetchAnswer.failed(ConfigurationError("RemoteBadResponse", "No configurations were found on getConfigurations response.", scopeName, source.wireName))
}
