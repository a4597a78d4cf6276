/*
 * Holds one product's store listing. toBuilderString joins the fields with semicolons and ends
 * with microsPrice in whole units, e.g. 1990000 gives 1.99.
 */
package com.beltatia.platform.services.purchases.legacy

/**
 * Information about the Product
 */
data class ProductInfo(
        val sku: String,
        val price: String,
        val microsPrice: Long,
        val name: String,
        val currencyCode: String
) {
    fun toBuilderString(): String {
        return "$name;$sku;$price;$currencyCode;${microsPrice / 1000000f}"
    }
}
