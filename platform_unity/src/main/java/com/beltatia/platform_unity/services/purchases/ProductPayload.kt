package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform.api.purchases.Product
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is non-null with no default, so each must be supplied.
 */
data class ProductPayload(
    @JsonName("sku") val sku: String,
    @JsonName("name") val name: String,
    @JsonName("price") val price: String,
    @JsonName("priceValue") val priceValue: Float,
    @JsonName("currencyCode") val currencyCode: String,
    @JsonName("productType") val productType: Int
) {
    companion object {
        /**
         * Copies Product field for field; productType takes productTypeValue, giving the payload
         * an Int.
         */
        fun from(product: Product): ProductPayload {
            return ProductPayload(
                sku = product.sku,
                name = product.name,
                price = product.price,
                priceValue = product.priceValue,
                currencyCode = product.currencyCode,
                productType = product.productTypeValue
            )
        }
    }
}
