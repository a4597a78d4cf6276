package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Carries the URL under a named key. It is empty when Purchases is not initialized.
 */
data class StoreUrlPayload(
    @field:JsonName("storeUrl") val storeUrl: String,
)
