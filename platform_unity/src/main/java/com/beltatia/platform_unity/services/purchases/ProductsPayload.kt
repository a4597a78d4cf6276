/*
 * Pairs ProductPayload entries with unavailableProducts strings; the latter defaults to empty when
 * omitted in Kotlin.
 */
package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName

data class ProductsPayload(
    @SerializedName("products") val products: List<ProductPayload>,
    @SerializedName("unavailableProducts") val unavailableProducts: List<String> = emptyList()
)
