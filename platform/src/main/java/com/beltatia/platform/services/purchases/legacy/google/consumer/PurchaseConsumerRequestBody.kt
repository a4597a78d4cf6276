/*
 * Payload sent to the consume service: tenant, SKU and purchase token.
 */
package com.beltatia.platform.services.purchases.legacy.google.consumer

data class PurchaseConsumerRequestBody(
    val tenantId: String,
    val sku: String,
    val purchaseToken: String
)
