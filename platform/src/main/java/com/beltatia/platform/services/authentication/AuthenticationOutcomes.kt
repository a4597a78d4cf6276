package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.authentication.AuthenticationError
import com.beltatia.platform.api.authentication.AuthenticationSuccess

/**
 * Builds the [Outcome] values of authentication answers. [AuthenticationAnswerOrigin] tells where
 * the answer came from and defaults to [AuthenticationAnswerOrigin.FROM_REQUEST].
 */
@PlatformBindingApi
object AuthenticationOutcomes {
    /** A failed answer: wraps [e], answered with [status] and [origin], in an `Outcome.Failure`. */
    fun failed(
        status: AuthenticationStatus,
        e: AuthenticationError,
        origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST,
    ): Outcome<AuthenticationSuccess, AuthenticationError> = Outcome.Failure(e.answered(status, origin))

    /** A successful answer: see [AuthenticationSuccess]. */
    fun succeeded(
        status: AuthenticationStatus,
        account: PlayerAccount?,
        origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST,
    ): Outcome<AuthenticationSuccess, AuthenticationError> = Outcome.Success(AuthenticationSuccess(status, account, origin))
}
