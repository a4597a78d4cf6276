package com.beltatia.platform.services.purchases.external

import com.google.gson.annotations.SerializedName as pv1

/**
 * transactionId and customDescription default to null and may be omitted; customMetadata is
 * required but may be empty.
 */
data class CheckoutRequest(
    @pv1("player_id") val playerId: String,
    @pv1("bundle_id") val bundleId: String,
    @pv1("tenant_id") val tenantId: String,
    @pv1("sku") val sku: String,
    @pv1("platform") val platform: String,
    @pv1("device_id") val deviceId: String,
    @pv1("custom_metadata") val customMetadata: Map<String, String>,
    @pv1("transaction_id") val transactionId: String? = null,
    @pv1("custom_description") val customDescription: String? = null
)
