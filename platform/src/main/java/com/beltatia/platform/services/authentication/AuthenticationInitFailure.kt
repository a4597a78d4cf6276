/*
 * Describes an authentication setup failure by its message and optional cause.
 */
package com.beltatia.platform.services.authentication

data class AuthenticationInitFailure(
    val message: String,
    val cause: Throwable? = null
)
