package com.beltatia.platform_unity.services.singular

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Raw JSON payload for custom event.
 */
data class SingularEventPayload(
    @SerializedName("name") val name: String? = null,
    @SerializedName("attributes") val attributes: JsonElement? = null,
)
