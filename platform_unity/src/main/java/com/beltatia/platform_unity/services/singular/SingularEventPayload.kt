package com.beltatia.platform_unity.services.singular

import com.google.gson.JsonElement as Attributes
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Raw JSON payload for custom event.
 */
data class SingularEventPayload(
    @JsonName("name") val name: String? = null,
    @JsonName("attributes") val attributes: Attributes? = null,
)
