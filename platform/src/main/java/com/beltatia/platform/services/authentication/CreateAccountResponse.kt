/*
 * Gson-mapped response carrying the created account under the JSON key account, possibly null.
 */
package com.beltatia.platform.services.authentication

import com.google.gson.annotations.SerializedName

data class CreateAccountResponse(@SerializedName("account") val account: PlayerAccount? = null)
