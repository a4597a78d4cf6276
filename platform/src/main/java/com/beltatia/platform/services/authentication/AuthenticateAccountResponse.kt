/*
 * Gson-mapped response whose JSON field accountId may be missing or null.
 */
package com.beltatia.platform.services.authentication

import com.google.gson.annotations.SerializedName

data class AuthenticateAccountResponse(@SerializedName("accountId") val accountId: String? = null)
