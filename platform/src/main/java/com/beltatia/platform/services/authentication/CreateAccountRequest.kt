package com.beltatia.platform.services.authentication

import com.google.gson.annotations.SerializedName

/**
 * Every field is required and carries a serialized name equal to its property.
 */
data class CreateAccountRequest(
    @field:SerializedName("tenantId")
    val tenantId: String,
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("accountData")
    val accountData: PlayerAccountData,
)
