/*
 * Defines the authentication contract: each sign-in or account-switch call reports an Outcome
 * through an optional callback, while authenticationResultEvent and isAuthenticated expose results
 * and state for observers.
 */
package com.beltatia.platform.api.authentication

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome

/** The public authentication API. */
interface Authentication {
    /**
     * Both credentials default to null; the one-argument overload below calls this with both null.
     */
    fun authenticate(username: String? = null, password: String? = null, callback: ((Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit)?)

    fun createOrAuthenticate(callback: ((Outcome<AuthenticationSuccess, CreateOrAuthenticateError>) -> Unit)?)

    fun switchToLocalAccount(accountName: String, callback: ((Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit)?)

    /**
     * Unlike the other calls, failures here are typed as the narrower
     * AuthenticationError.AccountSwitchError.
     */
    fun switchToRemoteAccount(username: String, password: String, callback: ((Outcome<AuthenticationSuccess, AuthenticationError.AccountSwitchError>) -> Unit)?)

    val authenticationResultEvent: Event<Outcome<AuthenticationSuccess, AuthenticationError>>

    val isAuthenticated: Boolean

    // Java overload: (cb) = (null, null, cb).
    fun authenticate(callback: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit) = authenticate(null, null, callback)
}
