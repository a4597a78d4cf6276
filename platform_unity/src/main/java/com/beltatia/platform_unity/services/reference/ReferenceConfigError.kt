package com.beltatia.platform_unity.services.reference

import com.beltatia.platform_unity.utilities.bridging.BridgeErrorPayload
import com.google.gson.annotations.SerializedName as JsonName

/** Structured error for Unity-facing Reference config. */
data class ReferenceConfigError(
    @JsonName("code") override val code: String,
    @JsonName("message") override val message: String,
    @JsonName("field") val field: String? = null,
) : BridgeErrorPayload
