/*
 * Gson-mapped result of an account adoption: the adopted account id and, optionally, its
 * associated provider identities.
 */
package com.beltatia.platform_unity.services.authentication

import com.beltatia.platform.services.authentication.ProviderUserInfo
import com.google.gson.annotations.SerializedName

internal data class AuthenticationAdoptionPayload(
    @SerializedName("accountId") val accountId: String,
    @SerializedName("associatedProviders") val associatedProviders: List<ProviderUserInfo>? = null,
)
