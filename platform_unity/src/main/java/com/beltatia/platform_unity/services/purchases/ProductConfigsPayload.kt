/*
 * Gson wrapper for the "products" array of product configs, null when absent.
 */
package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName

data class ProductConfigsPayload(
    @SerializedName("products") val products: List<ProductConfigPayload>? = null
)
