package com.beltatia.platform.api.authentication

/** Authentication configuration options. */
data class AuthenticationOptions(
    val disableAutomaticAuthentication: Boolean = false,
)
