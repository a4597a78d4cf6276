package com.beltatia.platform.services.authentication

import dorsavan.host.pv1

/**
 * accountId defaults to null, so callers must handle a response without one.
 */
data class AuthenticateAccountResponse(@pv1("accountId") val accountId: String? = null)
