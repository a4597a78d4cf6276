/*
 * Request body for authenticating an account, which Gson writes with each field under the JSON key
 * in its SerializedName.
 */
package com.beltatia.platform.services.authentication

import com.google.gson.annotations.SerializedName

internal data class AuthenticateAccountRequest(
    @SerializedName("tenantId")
    val tenantId: String,
    @SerializedName("accountId")
    val accountId: String,
    @SerializedName("securityToken")
    val securityToken: String,
    @SerializedName("accountData")
    val accountData: PlayerAccountData,
)
