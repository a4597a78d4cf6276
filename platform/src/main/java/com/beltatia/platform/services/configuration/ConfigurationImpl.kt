/*
 * Serves configuration scopes from remote, disk-cache and bundled-asset providers, either from one
 * named source or by falling through the enabled sources in precedence order until every requested
 * scope is found. Each answer passes through processResponse, which bumps success, error, fallback
 * and failure counters and queues freshly fetched remote scopes for a background write to the
 * cache store. Remote requests race a scheduled timeout and a possible dispose, and a per-request
 * AtomicBoolean lets only the first of the three answer. The disposed flag and the pending abort
 * actions share stateLock, and dispose settles every remote request still registered.
 */
package com.beltatia.platform.services.configuration

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.configuration.ConfigScope
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.api.configuration.ConfigurationCacheError
import com.beltatia.platform.api.configuration.ConfigurationFetchError
import com.beltatia.platform.api.configuration.ConfigurationScopes
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class ConfigurationImpl(
    private val config: ConfigurationConfig,
    private val dependencies: ConfigurationDependencies,
) : ConfigurationInternal {

    /** The disk cache provider, also handed to the remote provider. */
    private val diskCache =
        DiskCacheConfigurationProvider(
            dependencies.cacheStore,
            { dependencies.identity.gameVersion },
            dependencies.dateProvider,
            dependencies.scheduler,
        )

    /**
     * Built once at construction in ConfigSource.defaultPrecedence order, keeping only sources in
     * config.enabledSources; walk relies on this order for fallback, so a disabled source is
     * simply skipped.
     */
    private val providers: List<ConfigurationProvider> =
        ConfigSource.defaultPrecedence
            .filter { config.enabledSources.contains(it) }
            .map { source ->
                when (source) {
                    ConfigSource.REMOTE ->
                        RemoteConfigurationProvider(
                            dependencies.networking,
                            dependencies.identity,
                            dependencies.device,
                            dependencies.reachability,
                            dependencies.dateProvider,
                            config,
                            diskCache,
                            dependencies.counters.configServing,
                            dependencies.analytics,
                        )
                    // Reuses the diskCache instance also handed to the remote provider, so both
                    // use one object.
                    ConfigSource.DISK_CACHE -> diskCache
                    ConfigSource.BUNDLED_ASSETS ->
                        BundledScopeConfigurationProvider(dependencies.bundledScopes, dependencies.dateProvider)
                }
            }

    /**
     * Guards isDisposed and pendingAborts; read or change either only inside
     * synchronized(stateLock).
     */
    private val stateLock = Any()
    private var isDisposed: Boolean = false
    /**
     * Abort actions of remote requests still waiting, keyed by ticket; insertion order is kept, so
     * dispose runs them in registration order.
     */
    private val pendingAborts: MutableMap<Int, () -> Unit> = LinkedHashMap()
    /**
     * incrementAndGet hands out 1, 2, 3, and so on, so concurrent requests never share a key.
     */
    private val nextCancellationId: AtomicInteger = AtomicInteger()

    /**
     * Asks exactly one source with no fallback; an unknown or disabled source answers
     * ProviderNotFound at once, on the caller's thread, without touching counters.
     */
    override fun fetchScopes(
        scopes: List<String>,
        source: ConfigSource,
        arguments: ConfigurationFetchArguments,
        callback: (Outcome<ConfigurationScopes, ConfigurationFetchError>) -> Unit,
    ) {
        val provider = providers.firstOrNull { it.source == source }
        if (provider == null) {
            ConfigurationLog.e("Provider not found [config_source=${source.wireName}]")
            callback(
                ConfigurationFetchAnswer.failed(
                    ConfigurationError(
                        "ProviderNotFound",
                        "Provider ${source.wireName} not found",
                        "UnspecifiedScope",
                        source.wireName,
                    ),
                ).toOutcome(),
            )
            return
        }
        getScopes(provider, scopes, arguments, "FetchScopes(scopes, configSource, args)") { answer ->
            callback(
                processResponse(
                    isRemoteConfig = source == ConfigSource.REMOTE,
                    answer = answer,
                    scopesCount = scopes.size,
                    disableSaveToDisk = arguments.saveToDiskDisabled,
                ).toOutcome(),
            )
        }
    }

    /**
     * An empty list fails with InvalidScopeArgument before any provider is asked.
     */
    override fun fetchScopes(scopes: List<String>, arguments: ConfigurationFetchArguments, callback: (Outcome<ConfigurationScopes, ConfigurationFetchError>) -> Unit) {
        if (scopes.isEmpty()) {
            ConfigurationLog.e("Scopes Cannot be null or empty")
            callback(
                ConfigurationFetchAnswer.failed(
                    ConfigurationError(
                        "InvalidScopeArgument",
                        "Scopes Cannot be null or empty",
                        "UnspecifiedScope",
                        "UnspecifiedProvider",
                    ),
                ).toOutcome(),
            )
            return
        }

        // Always processed as a remote request, so the success counter moves only when every
        // requested scope came from REMOTE.
        walk(0, scopes, ConfigurationFetchAnswer(), arguments, "FetchScopes(scopes, args)") { answer ->
            callback(processResponse(isRemoteConfig = true, answer = answer, scopesCount = scopes.size, disableSaveToDisk = arguments.saveToDiskDisabled).toOutcome())
        }
    }

    override fun cleanDiskCache(callback: (Outcome<Unit, ConfigurationCacheError>) -> Unit) {
        // Delete the persisted store on the background scheduler.
        dependencies.scheduler.runInBackground {
            // The store is cleared whole; the outcome is logged and passed on unchanged, and the
            // callback runs on the background thread.
            val outcome = dependencies.cacheStore.deleteAll()
            when (outcome) {
                is Outcome.Failure -> ConfigurationLog.e("Could not clean the disk cache: ${outcome.error}")
                else -> ConfigurationLog.i("Disk Cache Cleaned")
            }
            callback(outcome)
        }
    }

    override fun bindAnalytics(analytics: Analytics?) {
        // A null argument leaves the current binding alone.
        analytics?.let { dependencies.analytics.bind(it) }
    }

    override fun dispose() {
        // Setting the flag and draining the map in one locked step means no later remember can add
        // an abort this call would miss: remember sees isDisposed and aborts by itself.
        val pending = synchronized(stateLock) {
            isDisposed = true
            pendingAborts.values.toList().also { pendingAborts.clear() }
        }
        // Run the aborts outside the lock.
        pending.forEach { it() }
    }

    /**
     * Recursive fallback: index picks the provider, scopes holds only what is still missing, and
     * answer carries everything gathered so far. Example: for scopes a, b, c, remote finds a and
     * b, so the disk cache is asked only for c; once it finds c the merged answer holds all three
     * and the walk stops.
     */
    private fun walk(
        index: Int,
        scopes: List<String>,
        answer: ConfigurationFetchAnswer,
        arguments: ConfigurationFetchArguments,
        contextName: String,
        callback: (ConfigurationFetchAnswer) -> Unit,
    ) {
        // Reached when providers run out with scopes still missing, or when none are enabled; the
        // partial answer and its errors go back as they are.
        if (index >= providers.size) {
            callback(answer)
            return
        }

        // Newer results come first in the merged lists, and errors from every provider tried are
        // kept.
        getScopes(providers[index], scopes, arguments, contextName) { incoming ->
            val merged =
                ConfigurationFetchAnswer(
                    scopes = incoming.scopes + answer.scopes,
                    errors = incoming.errors + answer.errors,
                )

            // A scope counts as found only if the provider lists it in scopesFound, whatever
            // incoming.scopes holds.
            val notFound = scopes.filter { it !in incoming.scopesFound.toSet() }
            if (notFound.isEmpty()) {
                callback(merged)
            } else {
                walk(index + 1, notFound, merged, arguments, contextName, callback)
            }
        }
    }

    private fun getScopes(
        provider: ConfigurationProvider,
        scopes: List<String>,
        arguments: ConfigurationFetchArguments,
        contextName: String,
        callback: (ConfigurationFetchAnswer) -> Unit,
    ) {
        // A disposed service answers the disposal error without calling the provider.
        if (disposed) {
            callback(disposedOutcome(contextName, provider.source))
            return
        }

        // Only the remote provider is guarded by a timeout.
        if (provider.source != ConfigSource.REMOTE) {
            provider.getScopes(scopes, arguments, callback)
            return
        }

        // Per-call timeoutMillis wins over config.defaultTimeoutSeconds; for example 2500 ms
        // becomes 2.5 seconds.
        val seconds = arguments.timeoutMillis?.let { it.toDouble() / MILLISECONDS_PER_SECOND }
            ?: config.defaultTimeoutSeconds
        // The timeout, the dispose abort and the provider reply each compareAndSet this flag; only
        // the first to flip it answers, so the callback runs at most once.
        val answered = AtomicBoolean(false)
        val ticket = nextCancellationId.incrementAndGet()
        val cancelTimeout = dependencies.scheduler.schedule(seconds) {
            if (!answered.compareAndSet(false, true)) return@schedule
            // Drops the abort so a later dispose does not try to settle this finished request.
            forget(ticket)
            callback(
                ConfigurationFetchAnswer.failed(
                    ConfigurationError(
                        "TimeoutException",
                        "[$contextName] Timeout Exception on 'GetScopesFrom'. Exception: $TIMEOUT_REASON",
                        "UnspecifiedScope",
                        provider.source.wireName,
                    ),
                ),
            )
        }
        // Lets dispose() settle the pending request with the disposal answer.
        remember(ticket) {
            // If remember finds the service already disposed it runs this at once, settling the
            // request before provider.getScopes is called; that provider reply is then ignored.
            if (answered.compareAndSet(false, true)) {
                cancelTimeout()
                callback(disposedOutcome(contextName, provider.source))
            }
        }
        // The reply cancels the timeout returned by scheduler.schedule and drops the ticket before
        // answering.
        provider.getScopes(scopes, arguments) { answer ->
            if (!answered.compareAndSet(false, true)) return@getScopes
            cancelTimeout()
            forget(ticket)

            // Disposal between request and reply still turns a real result into the disposal
            // error.
            if (disposed) {
                ConfigurationLog.i("[$contextName] The service was disposed; answering the disposal.")
                callback(disposedOutcome(contextName, provider.source))
            } else {
                callback(answer)
            }
        }
    }

    /**
     * Read under stateLock so a flag set by dispose on another thread is seen.
     */
    private val disposed: Boolean
        get() = synchronized(stateLock) { isDisposed }

    /**
     * The disposed check and the insert share one lock, so dispose cannot slip between them.
     */
    private fun remember(ticket: Int, abort: () -> Unit) {
        val disposedAtRegistration = synchronized(stateLock) {
            if (isDisposed) {
                true
            } else {
                pendingAborts[ticket] = abort
                false
            }
        }

        // If the service is already disposed, abort at once.
        if (disposedAtRegistration) abort()
    }

    private fun forget(ticket: Int) {
        synchronized(stateLock) { pendingAborts.remove(ticket) }
    }

    private fun disposedOutcome(contextName: String, source: ConfigSource): ConfigurationFetchAnswer =
        ConfigurationFetchAnswer.failed(
            ConfigurationError(
                "UnexpectedException",
                "[$contextName] The Configuration service was disposed.",
                "UnspecifiedScope",
                source.wireName,
            ),
        )

    /**
     * Records metrics for one finished fetch and schedules caching of new remote scopes; the
     * answer itself is returned untouched.
     */
    private fun processResponse(
        isRemoteConfig: Boolean,
        answer: ConfigurationFetchAnswer,
        scopesCount: Int,
        disableSaveToDisk: Boolean,
    ): ConfigurationFetchAnswer {
        if (isRemoteConfig) {
            // Example: three scopes requested, two served by REMOTE and one by DISK_CACHE give 2
            // against 3, so error is counted once and fallback once with the disk cache wire name.
            val scopesFromRemoteConfig = answer.scopes.count { it.source == ConfigSource.REMOTE }
            if (scopesFromRemoteConfig == scopesCount) {
                dependencies.counters.success.add(1, null)
            } else {
                dependencies.counters.error.add(1, null)
                // distinct keeps one fallback count per source, however many scopes it supplied.
                answer.scopes
                    .filter { it.source != ConfigSource.REMOTE }
                    .map { it.source.wireName }
                    .distinct()
                    .forEach { provider ->
                        dependencies.counters.fallback.add(1, mapOf("provider" to provider))
                    }
            }
        }

        answer.errors.forEach { error ->
            dependencies.counters.failure.add(
                1,
                mapOf(
                    "error_type" to error.errorType,
                    "scope" to error.scopeName,
                    "provider" to error.provider,
                ),
            )
        }

        if (!disableSaveToDisk) {
            // Only REMOTE scopes not marked alreadyPersisted are written, so disk or bundled data
            // is not rewritten here.
            val remoteFreshScopes = answer.scopes.filter { it.source == ConfigSource.REMOTE && !it.alreadyPersisted }
            if (remoteFreshScopes.isNotEmpty()) {
                save(remoteFreshScopes)
            }
        }

        return answer
    }

    /**
     * Each scope is wrapped and written on its own, so a bad one is skipped without stopping the
     * rest.
     */
    private fun save(scopes: List<ConfigScope>) {
        // Read on the calling thread, so the whole batch is stored under the version current when
        // save was called.
        val gameVersion = dependencies.identity.gameVersion
        val cacheStore = dependencies.cacheStore

        dependencies.scheduler.runInBackground {
            for (scope in scopes) {
                val payload = wrapper(scope.rawScopeJson, gameVersion)
                if (payload == null) {
                    ConfigurationLog.e("Could not compose the cache wrapper of scope ${scope.scopeName}.")
                    continue
                }

                // A write failure is only logged; nothing is retried or reported to callers.
                when (val outcome = cacheStore.write(scope.scopeName, payload)) {
                    is Outcome.Failure ->
                        ConfigurationLog.e(
                            "Failed to write the encrypted config for source ${ConfigSource.DISK_CACHE.wireName}. Exception: ${outcome.error}",
                        )
                    else ->
                        ConfigurationLog.d("Stored the config of scope ${scope.scopeName} for source ${ConfigSource.DISK_CACHE.wireName}")
                }
            }
        }
    }

    companion object {
        // The operation timed out
        const val TIMEOUT_REASON: String = "The operation has timed out."

        /**
         * A double so integer millisecond timeouts divide into fractional seconds.
         */
        private const val MILLISECONDS_PER_SECOND = 1000.0

        /**
         * Nests the parsed JSON under "rawScope" beside a "version" string, so the cache keeps
         * structured JSON rather than an escaped string; for example {"a":1} becomes
         * {"rawScope":{"a":1},"version":gameVersion}.
         */
        fun wrapper(rawScope: String, gameVersion: String): String? {
            // Any parse exception yields null instead of throwing.
            val raw = runCatching { JsonParser.parseString(rawScope) }.getOrNull() ?: return null
            return JsonObject().apply {
                add("rawScope", raw)
                addProperty("version", gameVersion)
            }.toString()
        }
    }
}
