/*
 * Describes an external buy with a required sku, an optional product id and description, and
 * string metadata.
 */
package com.beltatia.platform.services.purchases.external

data class ExternalBuyRequest(
    val sku: String,
    val productId: String?,
    val customDescription: String?,
    val customMetadata: Map<String, String>
)
