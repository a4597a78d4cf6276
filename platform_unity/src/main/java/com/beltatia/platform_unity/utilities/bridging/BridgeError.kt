/*
 * A serializable error that carries a code and a message. Implementing BridgeErrorPayload lets it
 * fill BridgeResult's error slot.
 */
package com.beltatia.platform_unity.utilities.bridging

import com.google.gson.annotations.SerializedName

data class BridgeError(
    @SerializedName("code") override val code: String,
    @SerializedName("message") override val message: String
) : BridgeErrorPayload
