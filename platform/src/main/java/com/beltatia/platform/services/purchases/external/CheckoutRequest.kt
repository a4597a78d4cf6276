/*
 * Describes a checkout request body, with each @SerializedName setting its snake_case JSON key.
 */
package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName

/**
 * transactionId and customDescription are the only optional fields and default to null;
 * customMetadata is required but may be empty.
 */
data class CheckoutRequest(
    @SerializedName("player_id") val playerId: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("tenant_id") val tenantId: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("custom_metadata") val customMetadata: Map<String, String>,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("custom_description") val customDescription: String? = null
)
