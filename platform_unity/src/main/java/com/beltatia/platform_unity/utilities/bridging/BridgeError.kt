package com.beltatia.platform_unity.utilities.bridging

import com.google.gson.annotations.SerializedName as pv1

/**
 * Default error payload that the code-and-message factories of BridgeResult build.
 */
data class BridgeError(
    @pv1("code") override val code: String,
    @pv1("message") override val message: String
) : BridgeErrorPayload
