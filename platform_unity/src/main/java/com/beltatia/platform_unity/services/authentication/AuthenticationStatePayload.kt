/*
 * Gson-mapped authentication state: an integer status plus an optional player account.
 */
package com.beltatia.platform_unity.services.authentication

import com.beltatia.platform.services.authentication.PlayerAccount
import com.google.gson.annotations.SerializedName

internal data class AuthenticationStatePayload(
    @SerializedName("status") val status: Int,
    @SerializedName("account") val account: PlayerAccount? = null,
)
