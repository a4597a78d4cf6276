package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName as JsonName

/**
 * unavailableProducts defaults to empty; products has no default and must be given.
 */
data class ProductsPayload(
    @JsonName("products") val products: List<ProductPayload>,
    @JsonName("unavailableProducts") val unavailableProducts: List<String> = emptyList()
)
