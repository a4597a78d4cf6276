/*
 * Fetches the age-assurance configuration for one player with an HTTP GET on the IO dispatcher,
 * parses the JSON into an AgeAssuranceConfig and caches it. The player id is mutable state guarded
 * by the instance monitor. setPlayerId clears the cache when the id changes, and a fetch stores
 * its result only if the id still equals the one captured when it started. getCachedConfig returns
 * null until such a fetch succeeds.
 */
package com.beltatia.ageassurance

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ConfigurationManager(
    private var playerId: String,
    private val environment: PlatformEnvironment = PlatformEnvironment.DEVELOPMENT,
    private val baseUrl: String = DEFAULT_BASE_URL,
) : IConfigurationManager {

    companion object {
        // The setting "platform.config.url" points the client at another server, such as a local one.
        private val DEFAULT_BASE_URL get() = System.getProperty("platform.config.url") ?: "https://config-api.example/v1/configurations"
    }

    /**
     * Volatile so the unsynchronized getCachedConfig sees values written under the lock.
     */
    @Volatile
    private var cachedConfig: AgeAssuranceConfig? = null

    override suspend fun fetchConfiguration(): AgeAssuranceConfig = withContext(Dispatchers.IO) {
        // Captured under the lock so the cache write below can detect a player change made while
        // the request was in flight.
        val requestedPlayerId = synchronized(this@ConfigurationManager) { playerId }
        val url = URL(buildURL(listOf("age-assurance-sdk")))
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // Reading responseCode performs the request, and any status other than 200 fails with
            // the code and message.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw ConfigurationException("HTTP $responseCode: ${connection.responseMessage}", null)
            }
            val json = connection.inputStream.bufferedReader().use { it.readText() }
            parseConfiguration(json).also {
                synchronized(this@ConfigurationManager) {
                    if (playerId == requestedPlayerId) cachedConfig = it
                }
            }
        } catch (e: ConfigurationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ConfigurationManager", "Failed to fetch configuration: ${e.message}")
            throw ConfigurationException("Configuration request failed", e)
        } finally {
            connection.disconnect()
        }
    }

    override fun getCachedConfig(): AgeAssuranceConfig? = cachedConfig

    @Synchronized
    override fun setPlayerId(playerId: String) {
        // An unchanged id is a no-op and keeps the existing cache.
        if (this.playerId == playerId) return
        this.playerId = playerId
        cachedConfig = null
    }

    /**
     * Appends the fixed query parameters plus one configuration_scopes entry per scope, joined
     * with "&" after "?". Values are inserted as given, without encoding.
     */
    private fun buildURL(configurationScopes: List<String>): String {
        val params = mutableListOf<String>().apply {
            add("project=platform-admin")
            add("player_id=$playerId")
            add("platform=android")
            add("environment=${environment.value}")
            for (scope in configurationScopes) {
                add("configuration_scopes=$scope")
            }
        }
        return "$baseUrl?${params.joinToString("&")}"
    }

    private fun parseConfiguration(json: String): AgeAssuranceConfig {
        val root = JSONObject(json)
        // A missing "configurations" object or a missing scope object yields an all-false config
        // with an empty allowlist instead of an error.
        val configurations =
            root.optJSONObject("configurations") ?: return AgeAssuranceConfig(false, false, emptyList())
        val scopeConfig =
            configurations.optJSONObject("age-assurance-sdk")
                ?: return AgeAssuranceConfig(false, false, emptyList())

        val forceAdIdSwap = scopeConfig.optBoolean("forceAdIdSwap", false)
        val skipAgeCheck = scopeConfig.optBoolean("skipAgeCheck", false)

        val regionAllowlist =
            scopeConfig.optJSONArray("regionAllowlist")
                ?.let { array ->
                    (0 until array.length()).mapNotNull { i ->
                        val obj = array.optJSONObject(i) ?: return@mapNotNull null
                        // Entries that are not objects or lack a non-empty country are dropped,
                        // and an empty region becomes null. For example,
                        // [{"country":"US"},{"region":"X"}] yields only Region(US, null).
                        val country = obj.optString("country", "").ifEmpty { return@mapNotNull null }
                        val region = obj.optString("region", "").takeIf { it.isNotEmpty() }
                        Region(country, region)
                    }
                }
                ?: emptyList()

        return AgeAssuranceConfig(forceAdIdSwap, skipAgeCheck, regionAllowlist)
    }
}
