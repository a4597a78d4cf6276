/*
 * Reads configuration scopes from a cache store on a background task and hands the caller one
 * answer with the scopes found and the errors collected. getScopes rejects an empty list at once;
 * otherwise read checks the cache directory and then looks up each non-blank scope name in the
 * store. Missing values, store failures and text that does not parse become errors, and valid
 * content becomes a ConfigScope. Cached objects holding both the rawScope and version keys are
 * treated as wrapped, and one whose parsed version differs from the current game version is
 * recorded as an error and deleted. Each read builds fresh found and error lists and passes them
 * through both append overloads.
 */
package com.beltatia.platform.services.configuration

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.configuration.ConfigScope
import com.beltatia.platform.api.configuration.ConfigSource
import com.beltatia.platform.api.configuration.ConfigurationCacheError
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments
import com.beltatia.platform.utilities.dateprovider.DateProvider
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds

import com.google.gson.JsonPrimitive

/**
 * Serves configuration scopes from the on-disk cache, deleting entries that were
 * written for a different game version.
 */
internal class DiskCacheConfigurationProvider(
    private val store: ConfigurationCacheStore,
    private val gameVersion: () -> String,
    private val dateProvider: DateProvider,
    private val scheduler: ConfigurationScheduler,
) : ConfigurationProvider {

    override val source: ConfigSource = ConfigSource.DISK_CACHE

    override fun getScopes(
        scopes: List<String>,
        arguments: ConfigurationFetchArguments,
        completion: (ConfigurationFetchAnswer) -> Unit,
    ) {
        // An empty list fails synchronously on the caller's thread, while every other request
        // completes inside the scheduler's background work, so completion can run on either
        // thread.
        if (scopes.isEmpty()) {
            completion(
                ConfigurationFetchAnswer.failed(
                    ConfigurationError(
                        errorType = "InvalidScopeArgument",
                        message = "Scopes cannot be null or empty",
                        scopeName = "UnspecifiedScope",
                        provider = source.wireName,
                    ),
                ),
            )
            return
        }
        scheduler.runInBackground { completion(read(scopes)) }
    }

    private fun read(scopes: List<String>): ConfigurationFetchAnswer {
        // A missing cache directory yields one error with no scope name, and no scope is
        // attempted.
        if (!store.directoryExists) {
            return ConfigurationFetchAnswer.failed(
                ConfigurationError(
                    errorType = "DirectoryNotFound",
                    message = "Directory not found",
                    scopeName = "UnspecifiedScope",
                    provider = source.wireName,
                ),
            )
        }
        val scopesFound = mutableListOf<ConfigScope>()
        val errors = mutableListOf<ConfigurationError>()
        // Blank names are dropped silently and appear in neither list, so ["a", " "] reports on
        // "a" alone.
        scopes
            .filter { it.isNotBlank() }
            .forEach { scope -> append(scope, scopesFound, errors) }
        return ConfigurationFetchAnswer(scopesFound, errors)
    }

    private fun append(
        scope: String,
        scopesFound: MutableList<ConfigScope>,
        errors: MutableList<ConfigurationError>,
    ) {
        when (val read = store.read(scope)) {
            is Outcome.Failure -> {
                errors += failure(scope, read.error)
            }
            is Outcome.Success -> {
                val text = read.value
                // A successful read with a null value means the store has no entry for this scope.
                if (text == null) {
                    errors += error(
                        scope = scope,
                        code = "ScopeNotFoundOnDiskCache",
                        message = "Scope not found:'$scope'",
                    )
                } else {
                    append(scope, text, scopesFound, errors)
                }
            }
        }
    }

    private fun append(
        scope: String,
        raw: String,
        scopesFound: MutableList<ConfigScope>,
        errors: MutableList<ConfigurationError>,
    ) {
        // A null result means the text is not a JSON object.
        val json = ConfigurationJson.INSTANCE.objectFrom(raw)
        if (json == null) {
            errors += decodeFailure(scope, "the cached value is not an object.")
            return
        }
        // The timestamp is taken at read time, so createdAtEpochMillis is when the scope was
        // served rather than when it was cached; 2 seconds becomes 2000 milliseconds.
        val now = dateProvider.nowUnixSeconds
        val rawScope = json.get(RAW_SCOPE_KEY)
        val version = json.get(VERSION_KEY)

        // Wrapped entries carry the game version they were written for.
        if (rawScope != null && version != null) {
            // A version that is not a primitive, or does not parse, leaves stored null, which
            // skips the version check and serves the entry.
            val stored = (version as? JsonPrimitive)
                ?.asString
                ?.let { ConfigurationVersion.parse(it) }
            // If the current version fails to parse while the stored one parses, the two differ
            // and the entry is deleted.
            if (stored != null && stored != getCurrentVersion()) {
                errors += error(
                    scope = scope,
                    code = "GameVersionDoesNotMatch",
                    message = "Scope '$scope' found but the game version does not match. To be deleted.",
                )
                // The error is already recorded, so a failed delete is only logged and the scope
                // is still reported as missing.
                val deleted = store.delete(scope)
                if (deleted is Outcome.Failure) {
                    ConfigurationLog.e(
                        "Could not delete the outdated cache of scope '$scope': ${deleted.error}",
                    )
                }
                return
            }

            // Only the rawScope value is passed on; the version wrapper is dropped.
            val scopeContent = ConfigurationJson.INSTANCE.text(rawScope)
            if (scopeContent == null) {
                errors += decodeFailure(scope, "the cached scope could not be read back.")
                return
            }
            ConfigurationLog.d("Found scope '$scope' in source ${source.wireName}.")
            scopesFound += ConfigScope(
                scopeName = scope,
                rawScopeJson = scopeContent,
                source = source,
                createdAtEpochMillis = epochMillisFromUnixSeconds(now),
            )
            return
        }

        val content = ConfigurationJson.INSTANCE.text(json)
        if (content == null) {
            errors += decodeFailure(scope, "the cached value could not be read back.")
            return
        }
        ConfigurationLog.d("Found scope '$scope' in source ${source.wireName}")
        scopesFound += ConfigScope(
            scopeName = scope,
            rawScopeJson = content,
            source = source,
            createdAtEpochMillis = epochMillisFromUnixSeconds(now),
        )
    }

    /**
     * Unreadable store errors reuse the deserialization error code, with the store's own reason as
     * the message.
     */
    private fun failure(scope: String, cacheError: ConfigurationCacheError): ConfigurationError =
        when (cacheError) {
            is ConfigurationCacheError.DirectoryNotFound -> error(scope, "DirectoryNotFound", "Directory not found")
            is ConfigurationCacheError.FileNotFound -> error(scope, "FileNotFound", "File not found. FileName:$scope")
            is ConfigurationCacheError.Unreadable -> decodeFailure(scope, cacheError.reason)
        }

    private fun decodeFailure(scope: String, reason: String): ConfigurationError =
        error(
            scope = scope,
            code = "DeserializationFailedOnDiskCache",
            message = "Scope '$scope' deserialization Failed. Exception: $reason",
        )

    private fun error(scope: String, code: String, message: String): ConfigurationError =
        ConfigurationError(
            errorType = code,
            message = message,
            scopeName = scope,
            provider = source.wireName,
        )

    /**
     * Parsed on every call, so each wrapped entry compares against the supplier's current value.
     */
    private fun getCurrentVersion(): ConfigurationVersion? = ConfigurationVersion.parse(gameVersion())

    companion object {
        const val RAW_SCOPE_KEY = "rawScope"
        const val VERSION_KEY = "version"
    }
}
