/*
 * Each function wraps one callback-based call in suspendCancellableCoroutine and resumes with the
 * Outcome it delivers, so failures come back as values rather than thrown exceptions.
 */
package com.beltatia.platform.api.authentication

import com.beltatia.platform.api.Outcome
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Kotlin coroutine entry points for [Authentication]: each suspends until the matching
 * callback-based call delivers its outcome.
 */
suspend fun Authentication.authenticate(username: String? = null, password: String? = null): Outcome<AuthenticationSuccess, AuthenticationError> =
    suspendCancellableCoroutine { cont -> authenticate(username, password) { cont.resume(it) } }

/**
 * Each callback must fire exactly once: a second resume throws IllegalStateException, and a
 * callback that never fires leaves the caller suspended until cancelled.
 */
suspend fun Authentication.createOrAuthenticate(): Outcome<AuthenticationSuccess, CreateOrAuthenticateError> =
    suspendCancellableCoroutine { cont -> createOrAuthenticate { cont.resume(it) } }

suspend fun Authentication.switchToLocalAccount(accountName: String): Outcome<AuthenticationSuccess, AuthenticationError> =
    suspendCancellableCoroutine { cont -> switchToLocalAccount(accountName) { cont.resume(it) } }

/**
 * Nothing here tells the underlying call about cancellation; a result that arrives after
 * cancellation is ignored by the continuation.
 */
suspend fun Authentication.switchToRemoteAccount(username: String, password: String): Outcome<AuthenticationSuccess, AuthenticationError.AccountSwitchError> =
    suspendCancellableCoroutine { cont -> switchToRemoteAccount(username, password) { cont.resume(it) } }
