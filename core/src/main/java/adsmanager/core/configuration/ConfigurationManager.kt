/*
 * Fetches ad configuration scopes from a remote HTTP endpoint, decodes each one into its config
 * class, and keeps the result both in an in-memory map and as one JSON file per scope on disk.
 * initialize must run first. It stores the project, environment and player ids that buildURL
 * sends, loads any saved files into memory, then starts a background fetch. Callers read through
 * getConfig (memory, then network, then a built-in default), fetchConfig (network only) or
 * getCachedConfig (disk reloaded into memory). The memory map is keyed by the names from
 * getScopeName and guarded by a read-write lock, while disk writes are best-effort.
 */
package adsmanager.core.configuration

import adsmanager.core.api.IPlatformWrapper
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.LogLevel
import adsmanager.core.telemetry.AdsTelemetry
import adsmanager.core.telemetry.NoOpAdsTelemetry
import adsmanager.core.telemetry.TelemetryErrorCode
import adsmanager.core.utils.WildAdsDeviceInfo
import adsmanager.core.utils.WildLogger

import android.content.Context
import android.os.Build

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Client for remote configuration: fetches, caches in memory and persists configuration scopes on disk. */
internal class ConfigurationManager(
    private val context: Context,
    private val platformWrapper: IPlatformWrapper,
    private val telemetry: AdsTelemetry = NoOpAdsTelemetry.INSTANCE,
) : IConfigurationManager {

    /**
     * Set by setMetadata. When present, each entry becomes a URL-encoded user_metadata_ query
     * parameter in buildURL.
     */
    private var metadata: IWildAdsMetadata? = null
    /**
     * A JVM system property, when set, takes precedence over the built-in default endpoint.
     */
    internal var baseURL = System.getProperty("ads.configuration.url") ?: "https://configuration-api.example/v1/configurations"
    /**
     * Holds decoded config objects keyed by scope name, such as "ads-sdk". Values are typed Any
     * and cast back to the requested class by the getters.
     */
    private val cache: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    /**
     * Although the map is concurrent, every put and get in this class goes through this lock.
     */
    private val cacheLock = ReentrantReadWriteLock()
    private val cacheDirectoryName = "com.melvanex.platform.remoteconfigsdk.cache"
    /**
     * Kept so that updatePlayerId can refetch the same scopes that initialize pre-cached.
     */
    private var preCacheConfigs: List<Class<*>> = emptyList()
    /**
     * These three stay empty until initialize runs, and buildURL sends them as they are, so a
     * fetch before initialize sends empty values.
     */
    private var playerId = ""
    private var projectId = ""
    private var environment = ""

    /**
     * The map is replaced whole rather than mutated, and volatile makes a new map set on one
     * thread visible to fetches running on others.
     */
    @Volatile
    private var configParams: Map<String, String> = emptyMap()
    /**
     * Read only when httpClient is first built, so changing it after the first request has no
     * effect.
     */
    internal var requestTimeoutSeconds: Long = 15

    /**
     * Built lazily on the first fetch, using the timeout value current at that moment.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .callTimeout(requestTimeoutSeconds, TimeUnit.SECONDS)
            .build()
    }
    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Created under the app's private files directory at construction; the result of mkdirs is not
     * checked.
     */
    private val cacheDirectory: File = File(context.filesDir, cacheDirectoryName).also {
        if (!it.exists()) it.mkdirs()
    }

    /** Build full CM request URL. */
    suspend fun buildURL(scopes: List<String>): String {
        // Apart from the metadata values, parameter values are added without URL encoding.
        val parameters = mutableListOf<String>()
        val deviceInfo = WildAdsDeviceInfo.getInstance(context)
        parameters.add("project=$projectId")
        parameters.add("client_version=1.16.0")
        parameters.add("player_id=$playerId")
        parameters.add("platform=android")
        parameters.add("environment=$environment")
        parameters.add("device_type=${deviceInfo.deviceType()}")
        parameters.add("device_model=${deviceInfo.deviceModel()}")
        parameters.add("region=${deviceInfo.regionCode()}")
        parameters.add("timezone=${deviceInfo.timeZoneName()}")
        parameters.add("device_language=${deviceInfo.languageCode()}")
        parameters.add("game_version=${deviceInfo.appVersion()}")
        parameters.add("os_version=${deviceInfo.systemVersion()}")
        parameters.add("build_number=${deviceInfo.appBuildNumber()}")
        parameters.add("session_count=${platformWrapper.sessionCount}")
        parameters.add("connection_type=${deviceInfo.connectionType()}")
        parameters.add("activate_date_timestamp=${platformWrapper.activateDateTimestamp}")
        parameters.add("platform_type=PLATFORM_TYPE_DEVICE")
        parameters.add("fiu=${platformWrapper.getFirstInstallId()}")

        // Repeats the key once per scope. For example, scopes ["ads-sdk", "wild-mediation"] give
        // configuration_scopes=ads-sdk&configuration_scopes=wild-mediation.
        scopes.forEach { parameters.add("configuration_scopes=$it") }
        metadata?.toDictionary()?.forEach { (k, v) -> parameters.add("user_metadata_$k=${URLEncoder.encode("$v", "UTF-8")}") }

        // The list is passed through ConfigParamsKt.applyConfigParamOverrides together with the
        // current configParams, and that result is joined with & after a ?.
        return baseURL + "?" + ConfigParamsKt.applyConfigParamOverrides(parameters, configParams).joinToString("&")
    }

    /** Safe fallback when config cache/fetch is unavailable. */
    private fun <T : Any> createDefaultConfig(configClass: Class<T>): T {
        // Supports only two class simple names; any other throws DecodingError, so getConfig can
        // still throw for unknown types.
        WildLogger.INSTANCE.log("[Config] creating the default configuration scope=${configClass.simpleName}", LogLevel.WARNING)
        return when (configClass.simpleName) {
            "WildAdsConfig" -> WildAdsConfig(true) as T
            "WildMediationConfig" -> {
                try {
                    // Reads the static Companion field, then reads DEFAULT from the companion's
                    // enclosing class, with isAccessible set so a non-public field can be read.
                    // Any reflection failure becomes DecodingError.
                    val companion = Class.forName(
                        "adsmanager.core.configuration.WildMediationConfig"
                    ).getDeclaredField("Companion").get(null)
                    @Suppress("UNCHECKED_CAST")
                    companion.javaClass.enclosingClass.getDeclaredField("DEFAULT").apply { isAccessible = true }.get(null) as T
                } catch (e: Exception) {
                    throw ConfigError.DecodingError(Exception("Failed to create default WildMediationConfig: ${e.message}"))
                }
            }

            else -> throw ConfigError.DecodingError(Exception("Unsupported config type: ${configClass.simpleName}"))
        }
    }

    /** Decodes a config scope with the serializer of its config class. */
    private fun <T : Any> deserializeConfig(configClass: Class<T>, jsonString: String): T {
        // Dispatches on the class's simple name, not on class identity. Every failure is logged
        // with the scope name and rethrown wrapped in DecodingError.
        return try {
            when (configClass.simpleName) {
                "WildAdsConfig" -> @Suppress("UNCHECKED_CAST") (json.decodeFromString(WildAdsConfig.serializer(), jsonString) as T)

                "WildMediationConfig" -> {
                    // The serializer is found by calling serializer() on the Companion instance
                    // through reflection.
                    val companion = Class.forName(
                        "adsmanager.core.configuration.WildMediationConfig"
                    ).getDeclaredField("Companion").get(null)

                    val serializer =
                        companion.javaClass.getMethod("serializer").invoke(companion) as KSerializer<T>

                    @Suppress("UNCHECKED_CAST")
                    json.decodeFromString(serializer, jsonString) as T
                }

                else -> throw ConfigError.DecodingError(Exception("Unsupported config type: ${configClass.simpleName}"))
            }
        } catch (e: Exception) {
            WildLogger.INSTANCE.log("[Config] failed to deserialize scope=${getScopeName(configClass)} reason=${e.javaClass.simpleName}", LogLevel.ERROR)
            throw ConfigError.DecodingError(e)
        }
    }

    /**
     * Bridges OkHttp's callback-based enqueue into a suspend function that resumes with the
     * Response or the IOException.
     */
    private suspend fun Call.await(): Response =
        suspendCancellableCoroutine { cont ->
            enqueue(
                object : Callback {
                    override fun onFailure(
                        call: Call,
                        e: IOException,
                    ) {
                        // Once the coroutine is cancelled nothing is resumed, since the
                        // cancellation already completed it.
                        if (!cont.isCancelled) cont.resumeWithException(e)
                    }

                    override fun onResponse(
                        call: Call,
                        response: Response,
                    ) {
                        // If the coroutine is cancelled before this resume takes effect, the
                        // lambda closes the response so its connection is released.
                        cont.resume(response) { _ -> response.close() }
                    }
                }
            )
            // Cancelling the waiting coroutine also cancels the OkHttp call.
            cont.invokeOnCancellation { cancel() }
        }

    /**
     * One file per scope; for example, scope "ads-sdk" maps to ads-sdk.json in cacheDirectory.
     */
    private fun fileURL(scope: String): File = File(cacheDirectory, "$scope.json")

    /** Network fetch and parse all requested configuration scopes. */
    suspend fun fetchFromNetwork(configs: List<Class<*>>) {
        val scopes = configs.map { getScopeName(it) }
        val url = buildURL(scopes)
        // Logs only the parameter names, so values such as the player id are kept out of the log.
        WildLogger.INSTANCE.log("[Config] fetching scopes=$scopes params=${queryParamNames(url)}", LogLevel.INFO)

        val request =
            Request.Builder()
                .url(url)
                .build()
        val call = httpClient.newCall(request)
        val response =
            try {
                call.await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                WildLogger.INSTANCE.log("[Config] fetch failed reason=${e.javaClass.simpleName}", LogLevel.ERROR)
                throw ConfigError.NetworkError(e)
            }
        val code = response.code

        if (!response.isSuccessful) {
            val body =
                try {
                    // The body is read only to build the error message, and a read failure becomes
                    // text so that it doesn't hide the HTTP status.
                    readBody(call, response) ?: "No error body"
                } catch (e: IOException) {
                    "unreadable: $e"
                }

            // A 404 with a recognised message becomes NotFound rather than NetworkError, and no
            // telemetry error is reported for it.
            missingConfigCode(code, body)?.let { cmError ->
                WildLogger.INSTANCE.log("[Config] configuration does not exist cm_error=$cmError scopes=$scopes", LogLevel.ERROR)
                throw ConfigError.NotFound(cmError)
            }

            WildLogger.INSTANCE.log("[Config] fetch failed http_status=$code reason=${response.message}", LogLevel.ERROR)
            telemetry.reportError(TelemetryErrorCode.CONFIG_API_RESPONSE_ERROR, "config fetch returned HTTP $code")
            throw ConfigError.NetworkError(
                Exception("Invalid response code from Configuration Manager: HTTP $code: ${response.message}. Body: $body")
            )
        }

        val responseBody =
            try {
                readBody(call, response)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                WildLogger.INSTANCE.log("Failed to read ads config response: $e", LogLevel.ERROR)
                throw ConfigError.NetworkError(e)
            }
        // A response with no body becomes NoData.
        val body = responseBody ?: throw ConfigError.NoData.INSTANCE

        try {
            // Expected shape: {"configurations": {"<scope>": {...}}}. A missing key is reported to
            // telemetry as a decode failure, like a parse error.
            val root = json.decodeFromString(JsonElement.serializer(), body).jsonObject
            val configurations =
                root["configurations"]?.jsonObject
                    ?: throw ConfigError.ApiResponseError("Missing 'configurations' key")
            // Scopes missing from the response are skipped without error, and their existing
            // memory and disk values remain. fetchConfig then throws for them, while getConfig
            // falls back to the default.
            for (config in configs) {
                val scope = getScopeName(config)
                val data =
                    configurations[scope] ?: continue

                // The scope object is re-encoded to text that is both decoded and saved, so each
                // disk file holds only its own scope.
                val dataString = json.encodeToString(JsonElement.serializer(), data)
                // Decoding runs before the disk write, so a scope that fails to decode is never
                // saved. Its exception also stops the loop, leaving earlier scopes already stored.
                val decoded = deserializeConfig(config, dataString)

                // A disk failure is only logged, and the memory cache is still updated.
                try {
                    writeAtomically(fileURL(scope), dataString)
                } catch (e: Exception) {
                    WildLogger.INSTANCE.log("[Config] failed to write to disk scope=$scope reason=${e.message}", LogLevel.WARNING)
                }
                cacheLock.write { cache[scope] = decoded }
            }
        } catch (e: Exception) {
            // ConfigError passes through unchanged, and anything else is wrapped in DecodingError.
            // Both are reported to telemetry before being rethrown.
            val mapped = e as? ConfigError ?: ConfigError.DecodingError(e)
            telemetry.reportError(TelemetryErrorCode.CONFIG_DECODE_FAILED, "config decode failed", mapped)
            throw mapped
        }
    }

    private fun getAppBuildNumber(): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            }
        } catch (e: Exception) {
            "1"
        }
    }

    /**
     * Other classes fall back to their lowercased simple name; for example, FooConfig maps to
     * "fooconfig".
     */
    private fun getScopeName(configClass: Class<*>): String {
        return when (configClass.simpleName) {
            "WildAdsConfig" -> "ads-sdk"
            "WildMediationConfig" -> "wild-mediation"
            else -> configClass.simpleName.lowercase()
        }
    }

    /**
     * Missing files are skipped. A file that fails to decode is logged and left in place. A loaded
     * value replaces any in-memory value for the same scope.
     */
    private fun loadFromDisk(configs: List<Class<*>>) {
        for (config in configs) {
            val scope = getScopeName(config)
            val file = fileURL(scope)
            if (!file.exists()) continue

            try {
                val decoded = deserializeConfig(config, file.readText())
                cacheLock.write { cache[scope] = decoded }
            } catch (e: Exception) {
                WildLogger.INSTANCE.log("[Config] could not load from disk scope=$scope reason=${e.message}", LogLevel.WARNING)
            }
        }
    }

    /**
     * Returns the server's message only for a 404 whose JSON body carries one of the two listed
     * messages. Any other body, including non-JSON, yields null through runCatching.
     */
    private fun missingConfigCode(
        code: Int,
        body: String,
    ): String? {
        if (code != 404) return null

        val message =
            runCatching {
                json.decodeFromString(JsonElement.serializer(), body).jsonObject["message"]
                    ?.jsonPrimitive
                    ?.content
            }
                .getOrNull()

        return message?.takeIf {
            it in listOf("ConfigurationScopeDoesNotExist", "ProjectDoesNotExist")
        }
    }

    /** Distinct, sorted names of the query parameters of a URL, for logging without values. */
    private fun queryParamNames(url: String): String =
        url.substringAfter('?', missingDelimiterValue = "")
            .split('&')
            .mapNotNull { it.substringBefore('=').takeIf(String::isNotEmpty) }
            .distinct()
            .sorted()
            .joinToString(",")

    /** Reads the response body as a string. */
    private suspend fun readBody(call: Call, response: Response): String? =
        coroutineScope {
            // OkHttp's string() reads the whole body and closes it, so the body can be read only
            // once per response.
            response.body?.string()
        }

    /** Starts a background fetch for the given configs. */
    fun startPreCaching(configs: List<Class<*>>) {
        // An empty list starts no fetch.
        if (configs.isEmpty()) return
        // Runs fire-and-forget in a new scope that nothing owns. Every exception is swallowed, so
        // failures show up only through the logging and telemetry inside fetchFromNetwork.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                fetchFromNetwork(configs)
            } catch (_: Exception) {}
        }
    }

    private fun writeAtomically(file: File, text: String) {
        // Writes to a sibling .tmp file, then renames it over the target so readers don't see
        // half-written text. If renameTo returns false, it writes the target directly instead,
        // which is not atomic, and deletes the temp file.
        val temp = File(file.parentFile, "${file.name}.tmp")
        temp.writeText(text)
        if (!temp.renameTo(file)) {
            file.writeText(text)
            temp.delete()
        }
    }

    /**
     * Always goes to the network, and its errors propagate. A cached value of the wrong type
     * yields null through as? and becomes ApiResponseError, just like a missing scope.
     */
    override suspend fun <T : Any> fetchConfig(configClass: Class<T>): T {
        val configs = listOf(configClass)
        fetchFromNetwork(configs)
        val scope = getScopeName(configClass)
        @Suppress("UNCHECKED_CAST")
        return cacheLock.read { cache[scope] } as? T
            ?: throw ConfigError.ApiResponseError("Config not found in response for scope: $scope")
    }

    /**
     * Reloads from disk on every call, so a saved file replaces a newer in-memory value. With no
     * file, it returns whatever memory holds, which may be a default stored by getConfig.
     */
    override suspend fun <T : Any> getCachedConfig(configClass: Class<T>): T? {
        val scope = getScopeName(configClass)
        loadFromDisk(listOf(configClass))
        cacheLock.read { cache[scope] }?.let {
            WildLogger.INSTANCE.log("[Config] using the disk-cache fallback scope=$scope", LogLevel.INFO)
            @Suppress("UNCHECKED_CAST")
            return it as? T
        }
        return null
    }

    /** Load config from memory cache, then network, then local default. */
    suspend fun <T : Any> getConfig(configClass: Class<T>): T {
        // Any value in memory wins, including a default stored earlier. Once a default is cached,
        // getConfig won't fetch that scope again unless another fetch replaces it.
        val scope = getScopeName(configClass)
        cacheLock.read { cache[scope] }?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }

        // NotFound, DecodingError and ApiResponseError all take the generic branch; every
        // non-cancellation failure ends in the default.
        try {
            fetchFromNetwork(listOf(configClass))
            cacheLock.read { cache[scope] }?.let {
                @Suppress("UNCHECKED_CAST")
                return it as T
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: ConfigError.NetworkError) {
            WildLogger.INSTANCE.log("[Config] network error; using the default configuration reason=${e.message}", LogLevel.WARNING)
        } catch (e: Exception) {
            WildLogger.INSTANCE.log("[Config] unexpected error; using the default configuration reason=${e.message}", LogLevel.WARNING)
        }

        // The default is stored in the cache, so later calls return it without touching the
        // network.
        val result: T = createDefaultConfig(configClass)
        cacheLock.write { cache[scope] = result }
        return result
    }

    override suspend fun initialize(
        projectId: String,
        environment: String,
        playerId: String,
        preCacheConfigs: List<Class<*>>,
    ) {
        // The ids are set before loading and fetching so that the background request's URL
        // includes them.
        this.projectId = projectId
        this.environment = environment
        this.playerId = playerId
        this.preCacheConfigs = preCacheConfigs
        // The disk load runs on the calling coroutine before the background fetch starts, so saved
        // values are in memory when initialize returns.
        loadFromDisk(preCacheConfigs)
        startPreCaching(preCacheConfigs)
    }

    override fun setConfigParams(configParams: Map<String, String>) {
        // Takes effect the next time buildURL runs.
        this.configParams = configParams
    }

    override fun setMetadata(metadata: IWildAdsMetadata) {
        this.metadata = metadata
    }

    override fun updatePlayerId(playerId: String) {
        // Refetches the pre-cached scopes with the new id. Unlike startPreCaching there is no
        // empty-list check, so a request is sent even when no scopes were given.
        this.playerId = playerId
        CoroutineScope(Dispatchers.IO).launch {
            try {
                fetchFromNetwork(preCacheConfigs)
            } catch (_: Exception) {}
        }
    }
}
