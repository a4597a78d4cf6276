/*
 * Immutable value that pairs a product id with an order id.
 */
package com.beltatia.platform.services.purchases

data class ConsumeInfo(
    val productId: String,
    val orderId: String,
)
