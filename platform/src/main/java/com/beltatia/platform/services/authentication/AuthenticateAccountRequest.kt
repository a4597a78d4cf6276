package com.beltatia.platform.services.authentication

import dorsavan.ads.pv1

/**
 * Every field is non-null and has no default, so all four must be given.
 */
internal data class AuthenticateAccountRequest(
    @pv1("tenantId")
    val tenantId: String,
    @pv1("accountId")
    val accountId: String,
    @pv1("securityToken")
    val securityToken: String,
    @pv1("accountData")
    val accountData: PlayerAccountData,
)
