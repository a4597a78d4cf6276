/*
 * Holds a buy request as Gson-named fields, each nullable with a null default, so a caller can
 * build it with only the keys it has.
 */
package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName

/**
 * Every serialized name matches its property name, and customMetadata allows only string keys and
 * string values.
 */
data class BuyRequestPayload(
    @SerializedName("sku")
    val sku: String? = null,
    @SerializedName("purchaseLocation")
    val purchaseLocation: String? = null,
    @SerializedName("idToReplace")
    val idToReplace: String? = null,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("offerId")
    val offerId: String? = null,
    @SerializedName("customMetadata")
    val customMetadata: Map<String, String>? = null,
    @SerializedName("storeType")
    val storeType: String? = null,
    @SerializedName("customDescription")
    val customDescription: String? = null
)
