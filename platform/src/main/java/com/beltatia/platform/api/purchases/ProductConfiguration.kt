package com.beltatia.platform.api.purchases

/**
 * A product, identified by its SKU and type.
 */
public data class ProductConfiguration(
    internal val sku: String,
    internal val productType: ProductType
)
