/*
 * Wraps the callback-based Configuration fetch and cache-cleaning calls as suspend functions that
 * resume with the callback's Outcome; both fetch forms default args to a fresh
 * ConfigurationFetchArguments, meaning no timeout and no app filters.
 */
package com.beltatia.platform.api.configuration

import com.beltatia.platform.api.Outcome
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Kotlin suspending extensions for [Configuration]. */

suspend fun Configuration.fetchScopes(scopes: List<String>, args: ConfigurationFetchArguments = ConfigurationFetchArguments()): Outcome<ConfigurationScopes, ConfigurationFetchError> =
    suspendCancellableCoroutine { cont -> fetchScopes(scopes, args) { res -> cont.resume(res) } }

/**
 * Same as the overload above, but passes an explicit ConfigSource through to the callback-based
 * call.
 */
suspend fun Configuration.fetchScopes(scopes: List<String>, source: ConfigSource, args: ConfigurationFetchArguments = ConfigurationFetchArguments()): Outcome<ConfigurationScopes, ConfigurationFetchError> =
    suspendCancellableCoroutine { cont -> fetchScopes(scopes, source, args) { res -> cont.resume(res) } }

/**
 * The success value is Unit, so only the error side carries information.
 */
suspend fun Configuration.cleanDiskCache(): Outcome<Unit, ConfigurationCacheError> =
    suspendCancellableCoroutine { cont -> cleanDiskCache { res -> cont.resume(res) } }
