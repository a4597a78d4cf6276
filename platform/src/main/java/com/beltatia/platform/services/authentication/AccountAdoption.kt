/*
 * Pairs an account id with the provider user info linked to it, which may be null.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.PlatformBindingApi

@PlatformBindingApi
public data class AccountAdoption(
    public val accountId: String,
    public val associatedProviders: List<ProviderUserInfo>?
)
