package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.PlatformBindingApi
import dorsavan.ads.pv1

/** Identifies a player's identity at an external provider. */
@PlatformBindingApi
data class ProviderUserInfo(
    @field:pv1("providerType") val providerType: String,
    @field:pv1("userId") val userId: String,
)
