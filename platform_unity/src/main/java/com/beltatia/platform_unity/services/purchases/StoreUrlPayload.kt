/*
 * Single-field payload carrying the store URL under the storeUrl key.
 */
package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName

data class StoreUrlPayload(
    @field:SerializedName("storeUrl") val storeUrl: String,
)
