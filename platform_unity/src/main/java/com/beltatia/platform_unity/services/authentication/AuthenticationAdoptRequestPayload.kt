/*
 * Gson-mapped request for adopting a player account, carrying the account, an integer source, an
 * optional override for the old account id, and the provider identities associated with it.
 */
package com.beltatia.platform_unity.services.authentication

import com.beltatia.platform.services.authentication.PlayerAccount
import com.beltatia.platform.services.authentication.ProviderUserInfo
import com.google.gson.annotations.SerializedName

internal data class AuthenticationAdoptRequestPayload(
    @SerializedName("account") val account: PlayerAccount? = null,
    @SerializedName("source") val source: Int = 0,
    @SerializedName("oldAccountIdOverride") val oldAccountIdOverride: String? = null,
    @SerializedName("associatedProviders") val associatedProviders: List<ProviderUserInfo>? = null,
)
