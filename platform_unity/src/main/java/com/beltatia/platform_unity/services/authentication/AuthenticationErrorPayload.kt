/*
 * Holds an authentication error's kind, numeric code and message as a Gson-mapped JSON record.
 */
package com.beltatia.platform_unity.services.authentication

import com.google.gson.annotations.SerializedName

internal data class AuthenticationErrorPayload(
    @field:SerializedName("kind") val kind: String,
    @field:SerializedName("code") val code: Int,
    @field:SerializedName("message") val message: String
)
