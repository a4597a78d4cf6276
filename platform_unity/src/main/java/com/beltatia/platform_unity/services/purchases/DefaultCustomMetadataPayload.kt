package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Holds only a customMetadata map, which stays null when not given.
 */
data class DefaultCustomMetadataPayload(
    @JsonName("customMetadata")
    val customMetadata: Map<String, String>? = null
)
