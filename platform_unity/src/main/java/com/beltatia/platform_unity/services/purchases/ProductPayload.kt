/*
 * Gson-serialisable snapshot of a platform Product whose fields are all required. The product type
 * travels as the integer productTypeValue under the "productType" key.
 */
package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform.api.purchases.Product
import com.google.gson.annotations.SerializedName

data class ProductPayload(
    @SerializedName("sku") val sku: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: String,
    @SerializedName("priceValue") val priceValue: Float,
    @SerializedName("currencyCode") val currencyCode: String,
    @SerializedName("productType") val productType: Int
) {
    companion object {
        /**
         * Copies each field one to one; price is kept as a string alongside the float priceValue.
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
