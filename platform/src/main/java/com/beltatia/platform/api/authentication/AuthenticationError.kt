package com.beltatia.platform.api.authentication

import com.beltatia.platform.api.PlatformError
import com.beltatia.platform.services.authentication.AuthenticationAnswerOrigin
import com.beltatia.platform.services.authentication.AuthenticationStatus

/**
 * Base authentication error interface.
 */
public sealed interface AuthenticationError : PlatformError {
    /**
     * A message containing error, useful for logging.
     */
    public override val message: String

    /**
     * Status code that indicates the reason for the error.
     */
    public val statusCode: Int

    /**
     * The error received after attempting to create an account.
     *
     * @property statusCode The status code that indicates the reason for the error.
     * @property message A message containing error, useful for logging.
     */
    public data class AccountCreationError(
        override val statusCode: Int,
        override val message: String
    ) : CreateOrAuthenticateError {
        /**
         * Declared in the body rather than the constructor, so data-class equals, hashCode,
         * toString and copy ignore it. Two errors with the same code and message compare equal
         * whatever their status or origin, and copy() resets both to these defaults.
         */
        internal var status: AuthenticationStatus = AuthenticationStatus.UNAUTHENTICATED
        internal var origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST
    }

    /**
     * The error received after attempting to authenticate an account.
     *
     * @property statusCode The status code that indicates the reason for the error.
     * @property message A message containing error, useful for logging.
     */
    public data class AccountAuthenticationError(
        override val statusCode: Int,
        override val message: String
    ) : CreateOrAuthenticateError{
        /**
         * Same as the creation error: kept out of equals, hashCode and copy, which resets it to
         * the default.
         */
        internal var status: AuthenticationStatus = AuthenticationStatus.UNAUTHENTICATED
        internal var origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST
    }

    /**
     * The error received after attempting to switch accounts.
     *
     * @property statusCode The status code that indicates the reason for the error.
     * @property message A message containing error, useful for logging.
     */
    public data class AccountSwitchError(
        override val statusCode: Int,
        override val message: String
    ) : AuthenticationError {
        /**
         * Same body-declared fields: equality and copy see only statusCode and message.
         */
        internal var status: AuthenticationStatus = AuthenticationStatus.UNAUTHENTICATED
        internal var origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST
    }
}
