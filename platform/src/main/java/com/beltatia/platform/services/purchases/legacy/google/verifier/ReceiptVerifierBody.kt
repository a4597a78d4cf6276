/*
 * Holds purchase and device fields as a Gson-mapped body in which each property name is its JSON
 * key, except playerId, which maps to player_id. Only adId, payload and playerId may be null.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier

import com.google.gson.annotations.SerializedName

data class ReceiptVerifierBody(
    private val developerPayload: String,
    private val itemType: String,
    private val orderId: String,
    private val originalJson: String,
    private val packageName: String,
    private val signature: String,
    private val sku: String,
    private val token: String,
    private val currencyCode: String,
    private val udid: String,
    private val fiu: String,
    private val adId: String?,
    private val deviceModel: String,
    private val payload: Map<String, String>?,
    @SerializedName("player_id")
    private val playerId: String?
)
