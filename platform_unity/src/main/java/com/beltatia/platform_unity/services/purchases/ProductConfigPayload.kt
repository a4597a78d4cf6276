/*
 * Gson-mapped product config whose optional sku and integer type are turned into a
 * ProductConfiguration through ProductTypeWire.
 */
package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform.api.purchases.ProductConfiguration
import com.google.gson.annotations.SerializedName

data class ProductConfigPayload(
    @SerializedName("sku") val sku: String? = null,
    @SerializedName("productType") val productType: Int = -1
) {
    fun toProductConfiguration(): ProductConfiguration? {
        // A missing sku is passed as an empty string and a missing type as -1.
        return ProductTypeWire.INSTANCE.configurationOf(sku.orEmpty(), productType)
    }
}
