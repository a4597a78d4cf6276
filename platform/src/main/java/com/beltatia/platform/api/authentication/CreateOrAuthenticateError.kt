package com.beltatia.platform.api.authentication

/** The errors that createOrAuthenticate can end with: a failed creation or a failed authentication. */
public sealed interface CreateOrAuthenticateError : AuthenticationError
