/*
 * Gson maps the "customMetadata" JSON key to an optional string map, null when absent.
 */
package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName

data class DefaultCustomMetadataPayload(
    @SerializedName("customMetadata")
    val customMetadata: Map<String, String>? = null
)
