package com.beltatia.platform_unity.services.reference

import com.beltatia.platform_unity.utilities.bridging.BridgeErrorPayload
import com.google.gson.annotations.SerializedName

/** Structured error for Unity-facing Reference config. */
data class ReferenceConfigError(
    @SerializedName("code") override val code: String,
    @SerializedName("message") override val message: String,
    @SerializedName("field") val field: String? = null,
) : BridgeErrorPayload
