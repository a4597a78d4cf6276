/*
 * Groups a display price with its micros amount and currency code.
 */
package com.beltatia.platform.services.purchases.legacy.google

internal data class PriceInfo(
    val price: String,
    val microsPrice: Long,
    val currencyCode: String
)
