/*
 * Error payload for purchases configuration problems, with an optional field that names the
 * offending setting.
 */
package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform_unity.utilities.bridging.BridgeErrorPayload
import com.google.gson.annotations.SerializedName

data class PurchasesConfigError(
    override val code: String,
    override val message: String,
    @field:SerializedName("field") val field: String? = null,
) : BridgeErrorPayload
