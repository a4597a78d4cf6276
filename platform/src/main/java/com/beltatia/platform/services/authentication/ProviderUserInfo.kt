package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.PlatformBindingApi
import com.google.gson.annotations.SerializedName

/** Identifies a player's identity at an external provider. */
@PlatformBindingApi
data class ProviderUserInfo(
    @field:SerializedName("providerType") val providerType: String,
    @field:SerializedName("userId") val userId: String,
)
