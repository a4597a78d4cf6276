/*
 * Request payload naming the tenant, SKU and purchase token to consume.
 */
package com.beltatia.platform.services.purchases.google.consumer

data class PurchaseConsumerRequestBody(
    val tenantId: String,
    val sku: String,
    val purchaseToken: String
)
