/*
 * Resolves the ads SDK configuration at startup and keeps it current afterwards.
 * resolveInitialConfig chooses between a supplied config, a remote fetch retried through
 * ReliableExecutor, a disk-cached config and a caller fallback, all under an optional deadline. It
 * then records the winning source in currentSource, reports a configFetch analytics event and
 * starts a background recovery loop when that source is not remote. maybeRecover, refresh and the
 * recovery loop run on asyncScope; when any of them gets a fresh config while degraded, it sets
 * currentSource back to REMOTE and hands the config to onConfigRecovered. Config params are merged
 * under a lock and forwarded to the configuration manager.
 */
package adsmanager.core.configuration

import adsmanager.core.analytics.IAnalyticsReporter
import adsmanager.core.analytics.SdkInitFailureReason
import adsmanager.core.api.IWildAdsMetadata
import adsmanager.core.api.LogLevel
import adsmanager.core.internal.ReliableExecutor
import adsmanager.core.utils.WildLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * maxConfigFetchRetries caps the ReliableExecutor run in resolveInitialConfig and is the attempt
 * count reported for a terminal error found right after that run.
 */
internal class AdsConfigController(
    val configurationManager: IConfigurationManager,
    val adsAnalytics: IAnalyticsReporter,
    private val asyncScope: CoroutineScope,
    private val maxConfigFetchRetries: Int = 3,
) {
    /**
     * Result of the remote path before it is mapped to a ConfigSource: Cached keeps the failed
     * fetch's message and code for analytics, Terminal ends init, and TimedOut means the deadline
     * fired and the fallback is served.
     */
    private sealed class RemoteOutcome {
        data class Remote(val config: WildAdsConfig) : RemoteOutcome()
        data class Cached(
            val config: WildAdsConfig,
            val errorMessage: String?,
            val errorCode: String?,
        ) : RemoteOutcome()
        data class Terminal(val failure: InitResolution.Failed) : RemoteOutcome()
        object TimedOut : RemoteOutcome()
    }

    sealed class InitResolution {
        data class Resolved(val config: WildAdsConfig) : InitResolution()
        data class Failed(
            val reason: SdkInitFailureReason,
            val errorMessage: String,
            val attempts: Int,
        ) : InitResolution()
    }

    /**
     * Written from init and from coroutines on asyncScope, so it is volatile; isDegraded is
     * derived from it.
     */
    @Volatile
    var currentSource: ConfigSource = ConfigSource.REMOTE
        private set
    @Volatile
    var playerId: String = ""
        private set
    /**
     * Invoked on asyncScope coroutines each time a remote config replaces a degraded one.
     */
    var onConfigRecovered: ((WildAdsConfig) -> Unit)? = null
    /**
     * Always replaced as a whole map; writers hold configParamsLock so concurrent set and remove
     * calls do not lose each other's updates.
     */
    @Volatile
    private var configParams: Map<String, String> = emptyMap()
    private val configParamsLock = Any()

    /**
     * Separate guards, so a maybeRecover fetch and a refresh fetch can be in flight at the same
     * time, but never two of the same kind.
     */
    private val isRecovering = AtomicBoolean(false)
    private val isRefreshing = AtomicBoolean(false)

    val isDegraded: Boolean
        get() = currentSource != ConfigSource.REMOTE

    /**
     * Maps the root cause to an analytics code, e.g. AllAttemptsFailed whose lastError is a
     * NetworkError gives "network_error"; a null error gives null.
     */
    private fun configErrorCode(e: Throwable?): String? = when (e?.rootCauseOf()) {
        null -> null
        is ConfigError.NetworkError -> "network_error"
        is ConfigError.DecodingError -> "decoding_error"
        is ConfigError.NotFound -> "not_found"
        is ConfigError.NoData -> "no_data"
        is ConfigError.ApiResponseError -> "api_response_error"
        else -> "unknown_error"
    }

    // Unwraps the last error of an exhausted ReliableExecutor run.
    private fun Throwable.rootCauseOf(): Throwable =
        (this as? ReliableExecutor.ExecutionError.AllAttemptsFailed)?.lastError ?: this

    suspend fun initialize(
        initialPlayerId: String,
        initialConsent: String,
        initialTrackingAuthorization: String,
    ) {
        configurationManager.initialize(initialPlayerId, initialConsent, initialTrackingAuthorization)
    }

    suspend fun fetchFreshConfig(): WildAdsConfig =
        configurationManager.fetchConfig(WildAdsConfig::class.java)

    suspend fun resolveInitialConfig(
        playerId: String,
        suppliedConfig: WildAdsConfig?,
        fallbackConfig: WildAdsConfig? = null,
        configTimeoutMs: Long = 0,
        uncachedConfigTimeoutMs: Long = 0,
        onFetchRetry: (Throwable, Int) -> Unit,
    ): InitResolution {
        // Stored before any fetch so that later refresh events report this player.
        this.playerId = playerId
        var source: ConfigSource = ConfigSource.REMOTE
        var fetchAttempt = 0
        val startTime = System.currentTimeMillis()

        // The executor predicate reports each failure to onFetchRetry with the running attempt
        // count and retries only ConfigError failures. Once the run fails, a cached config turns
        // it into a degraded success, NotFound or DecodingError ends init, and anything else falls
        // into the endless 30-second retry loop.
        suspend fun resolveFromRemote(): RemoteOutcome {
            return try {
                val config = ReliableExecutor.execute(
                    tag = "Config",
                    maxAttempts = maxConfigFetchRetries,
                    maxDelayMs = 20_000L,
                    block = { fetchFreshConfig() },
                    predicate = { throwable, _ ->
                        onFetchRetry(throwable!!, fetchAttempt)
                        fetchAttempt++
                        throwable is ConfigError
                    },
                )
                RemoteOutcome.Remote(config)
            } catch (e: Exception) {
                val cached = configurationManager.getCachedConfig(WildAdsConfig::class.java)
                if (cached != null) {
                    RemoteOutcome.Cached(cached, e.message, configErrorCode(e))
                } else {
                    // Attempts are reported as maxConfigFetchRetries here, since the executor run
                    // has just ended.
                    terminalFailure(e, maxConfigFetchRetries)?.let {
                        return RemoteOutcome.Terminal(it)
                    }
                    // No cache: keep retrying, continuing the attempt count of the executor run.
                    when (val resolution = retryRemoteUntilResolved(
                        startAttempt = fetchAttempt,
                        onFetchRetry = onFetchRetry,
                    )) {
                        is InitResolution.Resolved -> RemoteOutcome.Remote(resolution.config)
                        is InitResolution.Failed -> RemoteOutcome.Terminal(resolution)
                    }
                }
            }
        }

        // The cache is only read when no config was supplied.
        val cachedConfig = if (suppliedConfig != null) {
            null
        } else {
            configurationManager.getCachedConfig(WildAdsConfig::class.java)
        }
        // A cached config can carry its own deadline, which overrides the caller's.
        val servedTimeoutMs = cachedConfig?.initConfig?.configTimeoutMs

        // Init deadline priority: the cached config's timeout_ms, then the
        // uncached timeout when nothing is cached, then the requested one.
        val effectiveConfigTimeoutMs = when {
            // E.g. cache timeout 5000 with requested 2000 gives 5000 plus the info log; no cache
            // with uncached 8000 gives 8000; no cache with uncached 0 gives configTimeoutMs.
            servedTimeoutMs != null -> servedTimeoutMs
            cachedConfig == null && uncachedConfigTimeoutMs > 0 -> uncachedConfigTimeoutMs
            else -> configTimeoutMs
        }
        // The cached config is preferred over the caller's fallbackConfig as the value served on
        // timeout.
        val fallback = cachedConfig ?: fallbackConfig
        if (servedTimeoutMs != null && servedTimeoutMs != configTimeoutMs) {
            WildLogger.INSTANCE.log(
                "[Config] init deadline set by the served config " +
                    "timeout_ms=$servedTimeoutMs requested_ms=$configTimeoutMs",
                LogLevel.INFO
            )
        }
        // A deadline without a fallback is not applied, because timing out would leave nothing to
        // return; init then waits on the remote path.
        if (effectiveConfigTimeoutMs > 0 && fallback == null) {
            WildLogger.INSTANCE.log(
                "[Config] init deadline ignored, nothing to fall back on " +
                    "timeout_ms=$effectiveConfigTimeoutMs",
                LogLevel.WARNING
            )
        }

        // A supplied config counts as remote and skips fetching. withTimeoutOrNull cancels
        // resolveFromRemote, including its 30-second retry loop, and yields TimedOut.
        val outcome: RemoteOutcome = when {
            suppliedConfig != null -> RemoteOutcome.Remote(suppliedConfig)
            effectiveConfigTimeoutMs <= 0 || fallback == null -> resolveFromRemote()
            else -> withTimeoutOrNull(effectiveConfigTimeoutMs) { resolveFromRemote() } ?: RemoteOutcome.TimedOut
        }

        var errorMessage: String? = null
        var errorCode: String? = null
        val resolvedConfig = when (outcome) {
            is RemoteOutcome.Remote -> outcome.config
            is RemoteOutcome.Cached -> {
                source = ConfigSource.DISK_CACHE
                errorMessage = outcome.errorMessage
                errorCode = outcome.errorCode
                outcome.config
            }
            is RemoteOutcome.Terminal -> return outcome.failure
            RemoteOutcome.TimedOut -> {
                errorMessage = "config fetch exceeded ${effectiveConfigTimeoutMs}ms"
                source = if (cachedConfig != null) {
                    ConfigSource.DISK_CACHE
                } else {
                    ConfigSource.DEFAULT
                }
                // Non-null here because TimedOut is only produced in the branch that requires a
                // fallback.
                fallback!!
            }
        }

        // Includes every retry delay and wait spent in the remote path.
        val latencyMs = System.currentTimeMillis() - startTime
        val mediation = resolvedConfig.mediation.toString()

        // Set before the analytics event and the isDegraded check, which both depend on it.
        currentSource = source

        adsAnalytics.configFetch(
            mediation = mediation,
            playerId = playerId,
            source = source.value,
            trigger = ConfigFetchTrigger.INIT.value,
            latencyMs = latencyMs,
            cacheHit = source == ConfigSource.DISK_CACHE,
            errorCode = errorCode,
            errorMessage = errorMessage,
        )

        // DISK_CACHE and DEFAULT both count as degraded and start background recovery.
        if (isDegraded) {
            startRecoveryLoop()
        }

        return InitResolution.Resolved(resolvedConfig)
    }

    /**
     * Waits 30 seconds before each attempt and fetches through the manager directly, outside
     * ReliableExecutor. It ends only on success, on a terminal error or on cancellation. E.g.
     * startAttempt 3: a NetworkError calls onFetchRetry(e, 3) and sets attempt to 4; a following
     * NotFound calls onFetchRetry(e, 4) and returns Failed with attempts 5.
     */
    suspend fun retryRemoteUntilResolved(
        startAttempt: Int,
        onFetchRetry: (Throwable, Int) -> Unit,
    ): InitResolution {
        var attempt = startAttempt
        while (true) {
            delay(30_000L)
            try {
                val config = configurationManager.fetchConfig(WildAdsConfig::class.java)
                return InitResolution.Resolved(config)
            } catch (retryError: Exception) {
                onFetchRetry(retryError, attempt)
                attempt += 1

                terminalFailure(
                    error = retryError,
                    maxAttempts = attempt,
                )?.let { return it }

                WildLogger.INSTANCE.log(
                    "[Config] init fetch retry failed; still retrying reason=${retryError.message}",
                    LogLevel.WARNING,
                )
            }
        }
    }

    // Missing or undecodable config ends init instead of being retried.
    private fun terminalFailure(error: Throwable, maxAttempts: Int): InitResolution.Failed? = when (error.rootCauseOf()) {
        is ConfigError.NotFound -> InitResolution.Failed(
            reason = SdkInitFailureReason.CONFIG_NOT_FOUND,
            errorMessage = error.message ?: "config not found",
            attempts = maxAttempts,
        )
        is ConfigError.DecodingError -> InitResolution.Failed(
            reason = SdkInitFailureReason.CONFIG_DECODE_ERROR,
            errorMessage = error.message ?: "config decode error",
            attempts = maxAttempts,
        )
        else -> null
    }

    /**
     * One fetch per call; the flag is cleared in finally, so after success or failure a later call
     * can try again.
     */
    fun maybeRecover() {
        if (!isDegraded) return
        if (!isRecovering.compareAndSet(false, true)) return

        asyncScope.launch {
            try {
                val freshConfig = fetchFreshConfig()
                // currentSource is updated before the callback, so isDegraded is already false
                // inside it.
                currentSource = ConfigSource.REMOTE
                onConfigRecovered?.invoke(freshConfig)
            } catch (_: Exception) {
                // Stay degraded; a later call may recover.
            } finally {
                isRecovering.set(false)
            }
        }
    }

    fun refreshForPlayerChange() = refresh(ConfigFetchTrigger.PLAYER_CHANGE)

    fun refreshForParamsChange() = refresh(ConfigFetchTrigger.PARAMS_CHANGE)

    // Non-blocking config refresh; a refresh already running makes this a no-op.
    private fun refresh(trigger: ConfigFetchTrigger) {
        if (!isRefreshing.compareAndSet(false, true)) return
        asyncScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                val freshConfig = fetchFreshConfig()
                val latencyMs = System.currentTimeMillis() - startTime

                val mediation = freshConfig.mediation.toString()
                // Snapshot taken before any flip to REMOTE, so the event reports the source that
                // was served when the fetch finished.
                val currentSourceValue = currentSource
                adsAnalytics.configFetch(
                    mediation = mediation,
                    playerId = playerId,
                    source = currentSourceValue.value,
                    trigger = trigger.value,
                    latencyMs = latencyMs,
                    cacheHit = false,
                    errorCode = null,
                    errorMessage = null,
                )

                // While already remote, the fresh config is only reported, not passed to
                // onConfigRecovered.
                if (isDegraded) {
                    currentSource = ConfigSource.REMOTE
                    onConfigRecovered?.invoke(freshConfig)
                }
            } catch (_: Exception) {
                // No state change — keep serving current (cached/fallback) config.
            } finally {
                isRefreshing.set(false)
            }
        }
    }

    /**
     * Stays true after the loop ends, so a later degradation starts no new loop unless
     * enterDegradedStateForDebug resets it.
     */
    private val recoveryLoopStarted = AtomicBoolean(false)
    private val publishLock = Any()

    /**
     * Retries every 30 seconds, ignoring failures, until a fetch succeeds or asyncScope is
     * cancelled; success publishes the config once and ends the loop.
     */
    fun startRecoveryLoop() {
        if (!recoveryLoopStarted.compareAndSet(false, true)) return
        asyncScope.launch {
            while (true) {
                delay(30_000L)
                try {
                    val freshConfig = fetchFreshConfig()
                    currentSource = ConfigSource.REMOTE
                    onConfigRecovered?.invoke(freshConfig)
                    break
                } catch (_: Exception) {
                    // Keep retrying until remote config is restored.
                }
            }
        }
    }

    /** Forces the degraded state and starts the recovery loop, for debugging. */
    fun enterDegradedStateForDebug() {
        currentSource = ConfigSource.DISK_CACHE
        // Cleared so the following call can launch a loop even after an earlier one has finished.
        recoveryLoopStarted.set(false)
        startRecoveryLoop()
    }

    /** Remove config params by key. Returns true if the params changed. */
    fun removeConfigParams(keys: Set<String>): Boolean {
        // An empty key set returns early without contacting the manager.
        if (keys.isEmpty()) return false
        val merged: Map<String, String>
        val didChange: Boolean
        synchronized(configParamsLock) {
            // E.g. {a=1, b=2} minus {b, c} gives {a=1} and true; minus {c} leaves the map equal,
            // returns false, but the manager still receives it.
            merged = configParams - keys
            didChange = merged != configParams
            configParams = merged
            // Called inside the lock so the manager receives params in the same order as
            // configParams changes.
            configurationManager.setConfigParams(merged)
        }
        if (!didChange) return false
        WildLogger.INSTANCE.log("[Config] params removed keys=$keys remaining=${merged.keys}", LogLevel.INFO)
        return true
    }

    /** Merges the allowed params into the current ones. Returns true if the params changed. */
    fun setConfigParams(value: Map<String, String>): Boolean {
        // Only keys in ALLOWED_KEYS are kept.
        val allowed = value.filterKeys { it in ConfigParams.INSTANCE.getALLOWED_KEYS() }
        // E.g. {x=1, y=2} with only x allowed rejects [y]; when nothing is allowed, every key is
        // rejected.
        val rejected: Collection<String> = if (allowed.isEmpty()) value.keys.toList() else value.keys - allowed.keys
        if (rejected.isNotEmpty()) {
            WildLogger.INSTANCE.log("[Config] ignoring unsupported params keys=$rejected", LogLevel.WARNING)
        }
        if (allowed.isEmpty()) {
            return false
        }
        val merged: Map<String, String>
        val didChange: Boolean
        synchronized(configParamsLock) {
            // Allowed values overwrite existing keys: {a=1} plus {a=2} gives {a=2} and true, while
            // {a=1} plus {a=1} gives false.
            merged = configParams + allowed
            didChange = merged != configParams
            configParams = merged
            configurationManager.setConfigParams(merged)
        }
        if (didChange) {
            WildLogger.INSTANCE.log("[Config] params changed keys=${merged.keys}", LogLevel.INFO)
        }
        return didChange
    }

    fun setMetadata(metadata: IWildAdsMetadata) {
        configurationManager.setMetadata(metadata)
    }

    fun updatePlayerId(playerId: String) {
        // The local copy is what init and refresh analytics events report.
        this.playerId = playerId
        configurationManager.updatePlayerId(playerId)
    }
}
