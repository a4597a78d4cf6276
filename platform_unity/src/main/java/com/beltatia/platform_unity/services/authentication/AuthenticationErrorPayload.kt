package com.beltatia.platform_unity.services.authentication

import com.google.gson.annotations.SerializedName as pv1

/**
 * Built from an authentication failure in AuthenticationOutcomePayload.completed. All three fields
 * are required.
 */
internal data class AuthenticationErrorPayload(
    @field:pv1("kind") val kind: String,
    @field:pv1("code") val code: Int,
    @field:pv1("message") val message: String
)
