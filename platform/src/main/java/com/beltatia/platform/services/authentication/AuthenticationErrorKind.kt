/*
 * Classifies authentication errors into three kinds, builds errors of a given kind, and converts
 * an error from one kind to another. Each conversion keeps the status code and message. Status and
 * origin are set after construction, so every builder path assigns them before returning.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.authentication.AuthenticationError
import com.beltatia.platform.api.authentication.CreateOrAuthenticateError
import com.beltatia.platform.api.authentication.AuthenticationErrorKt.getOrigin
import com.beltatia.platform.api.authentication.AuthenticationErrorKt.getStatus

/**
 * The when is exhaustive over the three subtypes, so adding a subtype breaks compilation until it
 * is mapped here.
 */
public val AuthenticationError.kind: AuthenticationErrorKind
    get() = when (this) {
        is AuthenticationError.AccountCreationError -> AuthenticationErrorKind.CREATE
        is AuthenticationError.AccountAuthenticationError -> AuthenticationErrorKind.AUTHENTICATE
        is AuthenticationError.AccountSwitchError -> AuthenticationErrorKind.SWITCH_ACCOUNT
    }

/**
 * Builds a new error of the same kind, code and message, replacing only status and origin.
 */
public fun AuthenticationError.answered(
    status: AuthenticationStatus,
    origin: AuthenticationAnswerOrigin,
): AuthenticationError =
    authenticationError(
        kind = kind,
        statusCode = statusCode,
        message = message,
        status = status,
        origin = origin,
    )

/**
 * An error that is not already a CreateOrAuthenticateError is rebuilt as AUTHENTICATE; the cast
 * throws ClassCastException if that result is not one.
 */
public fun AuthenticationError.asCreateOrAuthenticateError(): CreateOrAuthenticateError =
    this as? CreateOrAuthenticateError
        ?: authenticationError(
            kind = AuthenticationErrorKind.AUTHENTICATE,
            statusCode = statusCode,
            message = message,
            status = getStatus(this),
            origin = getOrigin(this),
        ) as CreateOrAuthenticateError

/**
 * Example: a creation error with code 401 becomes a switch error with code 401, keeping its
 * message, status and origin.
 */
public fun AuthenticationError.asSwitchError(): AuthenticationError.AccountSwitchError =
    this as? AuthenticationError.AccountSwitchError
        ?: switchError(statusCode, message, getStatus(this), getOrigin(this))

/**
 * Without explicit values, status defaults to UNAUTHENTICATED and origin to FROM_REQUEST.
 */
public fun authenticationError(
    kind: AuthenticationErrorKind,
    statusCode: Int,
    message: String,
    status: AuthenticationStatus = AuthenticationStatus.UNAUTHENTICATED,
    origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST,
): AuthenticationError = when (kind) {
    // The constructor takes only code and message, so apply sets status and origin afterwards.
    AuthenticationErrorKind.CREATE -> AuthenticationError.AccountCreationError(statusCode, message).apply {
        this.status = status
        this.origin = origin
    }

    AuthenticationErrorKind.AUTHENTICATE -> AuthenticationError.AccountAuthenticationError(
        statusCode,
        message,
    ).apply {
        this.status = status
        this.origin = origin
    }

    AuthenticationErrorKind.SWITCH_ACCOUNT -> switchError(statusCode, message, status, origin)
}

/**
 * Shared by authenticationError and asSwitchError so both produce switch errors the same way.
 */
private fun switchError(
    statusCode: Int,
    message: String,
    status: AuthenticationStatus,
    origin: AuthenticationAnswerOrigin,
): AuthenticationError.AccountSwitchError =
    AuthenticationError.AccountSwitchError(statusCode, message).apply {
        this.status = status
        this.origin = origin
    }
