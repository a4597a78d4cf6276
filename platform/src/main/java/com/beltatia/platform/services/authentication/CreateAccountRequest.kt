package com.beltatia.platform.services.authentication

import dorsavan.ads.pv1

/**
 * Every field is required and carries a pv1 name equal to its property.
 */
data class CreateAccountRequest(
    @field:pv1("tenantId")
    val tenantId: String,
    @field:pv1("id")
    val id: String,
    @field:pv1("accountData")
    val accountData: PlayerAccountData,
)
