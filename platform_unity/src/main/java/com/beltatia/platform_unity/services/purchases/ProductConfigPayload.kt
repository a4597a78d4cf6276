package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform.api.purchases.ProductConfiguration
import com.google.gson.annotations.SerializedName as JsonName

data class ProductConfigPayload(
    @JsonName("sku") val sku: String? = null,
    @JsonName("productType") val productType: Int = -1
) {
    /**
     * A null sku is passed as an empty string; productType defaults to -1.
     */
    fun toProductConfiguration(): ProductConfiguration? {
        return ProductTypeWire.INSTANCE.configurationOf(sku.orEmpty(), productType)
    }
}
