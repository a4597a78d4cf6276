package com.beltatia.platform.services.authentication

import dorsavan.host.pv1

/**
 * account defaults to null, so callers must handle a response without an account.
 */
data class CreateAccountResponse(@pv1("account") val account: PlayerAccount? = null)
