package com.beltatia.platform_unity.services.configuration

import android.util.Log
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.Configuration
import com.beltatia.platform.api.configuration.ConfigurationCacheError
import com.beltatia.platform.api.configuration.ConfigurationFetchError
import com.beltatia.platform.api.configuration.ConfigurationScopes
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal object ConfigurationUnityBridge {

    /**
     * Where completed answers are delivered. Defaults to the native [nativeOnFetchCompleted]
     * callback.
     */
    internal var answerSink: (Long, String) -> Unit = ::nativeOnFetchCompleted

    private const val TAG = "ConfigurationUnityBridge"

    private val serializer = ConfigurationBridgeSerializer()

    /**
     * Bumped on every [dispose]. An answer carries the value seen when its work started and is
     * dropped if the value has changed by the time it completes.
     */
    private val generation = AtomicInteger(0)

    /**
     * Whether answers may be delivered at all; set by [enableCallbacks] and cleared by
     * [disableCallbacks].
     */
    @Volatile
    private var callbacksEnabled: Boolean = false

    /**
     * Drops answers once the engine is gone. Defaults to [UnityCallbackGuard.shared].
     */
    @Volatile
    internal var callbackGuard: UnityCallbackGuard = UnityCallbackGuard.shared

    /**
     * Arms the answer path.
     */
    @JvmStatic
    fun enableCallbacks() {
        callbacksEnabled = true
    }

    /**
     * Disarms the answer path.
     */
    @JvmStatic
    fun disableCallbacks() {
        callbacksEnabled = false
    }

    private val configuration: Configuration?
        get() = WildlifePlatformUnityBridge.INSTANCE.platform?.configuration

    /**
     * Delivers one completed operation to the native side. Three things must all hold, tested in
     * order: the callback path is armed, the service has not been disposed since the work started,
     * and the engine outlived the work. Anything else drops the answer.
     *
     * @param startedInGeneration the generation observed when the work started. Defaults to
     * the current one, which is correct for the synchronous error paths; only an asynchronous
     * answer passes an earlier value.
     */
    private fun answer(token: Long, json: String, startedInGeneration: Int = generation.get()) {
        // The order matters: a disabled path drops even the synchronous error answers, and the
        // generation and engine checks are never reached.
        if (!callbacksEnabled) {
            Log.e(TAG, "A fetch completed while the answer path was disabled; dropping the answer.")
            return
        }
        // Only equality is compared, so the counter wrapping past Int.MAX_VALUE is harmless unless
        // 2^32 disposes happen during one piece of work.
        if (startedInGeneration != generation.get()) {
            Log.e(TAG, "An answer arrived from a torn-down service generation; dropping it.")
            return
        }
        val delivered = callbackGuard.runIfEngineAlive { answerSink(token, json) }
        if (!delivered) {
            Log.d(TAG, "A fetch completed after the player quit; dropping the answer.")
        }
    }

    // Fetching ----------------------------------------------------------------------------------

    /**
     * The main fetch entry point. [requestJson] is decoded into the scopes, arguments and optional
     * source to fetch; at most one answer is delivered for [token].
     */
    @JvmStatic
    fun fetch(requestJson: String, token: Long) {
        // The platform is read fresh on every call. A missing platform answers at once, under the
        // current generation, so only the armed and engine checks can drop it.
        val configuration = configuration ?: run {
            answer(token, serializer.notInitialized())
            return
        }

        val request = serializer.decodeRequest(requestJson)
        if (request == null) {
            answer(
                token,
                serializer.failure(
                    "INVALID_CONFIG",
                    "The Configuration fetch request could not be decoded."
                )
            )
            return
        }

        // The generation is read before the work starts, so a dispose that lands while the fetch
        // is in flight makes the later answer mismatch and be dropped.
        val startedIn = generation.get()
        // Each call gets its own flag, so at most one answer reaches the sink for this token, even
        // if the service invokes the callback twice or from two threads at once.
        val answered = AtomicBoolean(false)

        val callback: (Outcome<ConfigurationScopes, ConfigurationFetchError>) -> Unit =
            { outcome ->
                // Only the first completion is delivered.
                if (answered.compareAndSet(false, true)) {
                    answer(token, encode(outcome), startedIn)
                } else {
                    Log.e(TAG, "A fetch completed twice; dropping the second answer.")
                }
            }

        // Absent scopes are passed on as an empty list rather than null.
        val scopes = request.scopes ?: emptyList()
        val arguments = serializer.toArguments(request.arguments)
        // A null source and an empty source are both treated as naming no source.
        val source = request.source.orEmpty()

        if (source.isEmpty()) {
            // No source chosen: fetch without naming one.
            configuration.fetchScopes(scopes, arguments, callback)
            return
        }

        // A source name that does not resolve still produces exactly one answer, delivered
        // synchronously, and no fetch is started.
        val configSource = ConfigSource.entries.firstOrNull { it.wireName == source }
        if (configSource == null) {
            // An unknown source is surfaced as a failure so the caller still receives an answer.
            answer(
                token,
                serializer.failure(
                    "FETCH_FAILED",
                    "[ProviderNotFound:'Provider $source not found']"
                )
            )
            return
        }

        configuration.fetchScopes(scopes, configSource, arguments, callback)
    }

    private fun encode(
        outcome: Outcome<ConfigurationScopes, ConfigurationFetchError>
    ): String = when (outcome) {
        is Outcome.Success -> serializer.encodeOutcome(outcome.value)
        is Outcome.Failure -> serializer.failure("FETCH_FAILED", outcome.error.message)
    }

    /**
     * Invalidates every answer that was started under the current service. It is unconditional and
     * independent of [disableCallbacks].
     */
    @JvmStatic
    fun dispose() {
        // Callbacks stay armed after this call; only answers begun before it are invalidated.
        generation.incrementAndGet()
    }

    // Cache -------------------------------------------------------------------------------------

    /**
     * Empties the disk cache and reports the outcome through the same single-answer path as a
     * fetch. Calling it with no service answers with the not-initialized payload.
     */
    @JvmStatic
    fun cleanDiskCache(token: Long) {
        val configuration = configuration ?: run {
            answer(token, serializer.notInitialized())
            return
        }

        val startedIn = generation.get()
        val answered = AtomicBoolean(false)

        configuration.cleanDiskCache { outcome ->
            if (answered.compareAndSet(false, true)) {
                val payload = when (outcome) {
                    is Outcome.Success -> serializer.success()
                    is Outcome.Failure ->
                        serializer.failure("CLEAN_FAILED", outcome.error.describe())
                }
                answer(token, payload, startedIn)
            }
        }
    }

    /** The native completion callback. */
    private external fun nativeOnFetchCompleted(token: Long, json: String)

    /**
     * The when must cover every cache error case, so a new case needs its own message here.
     */
    private fun ConfigurationCacheError.describe(): String = when (this) {
        is ConfigurationCacheError.Unreadable -> reason
        ConfigurationCacheError.DirectoryNotFound ->
            "The disk cache directory was not found."
        ConfigurationCacheError.FileNotFound ->
            "A disk cache file was not found."
    }

    /**
     * Root folder of the bundled fallback configurations.
     */
    internal const val BUNDLED_SCOPES_ROOT = "Configuration/FallbackConfigs"
}
