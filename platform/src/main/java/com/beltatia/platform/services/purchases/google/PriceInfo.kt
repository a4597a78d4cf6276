/*
 * Groups a display price, its amount in micros and its currency code.
 */
package com.beltatia.platform.services.purchases.google

private data class PriceInfo(
    val price: String,
    val microsPrice: Long,
    val currencyCode: String,
)
