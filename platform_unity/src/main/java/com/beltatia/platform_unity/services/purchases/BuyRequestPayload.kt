package com.beltatia.platform_unity.services.purchases

import com.google.gson.annotations.SerializedName as JsonName

data class BuyRequestPayload(
    @JsonName("sku")
    val sku: String? = null,
    @JsonName("purchaseLocation")
    val purchaseLocation: String? = null,
    @JsonName("idToReplace")
    val idToReplace: String? = null,
    @JsonName("productId")
    val productId: String? = null,
    @JsonName("offerId")
    val offerId: String? = null,
    @JsonName("customMetadata")
    val customMetadata: Map<String, String>? = null,
    @JsonName("storeType")
    val storeType: String? = null,
    @JsonName("customDescription")
    val customDescription: String? = null
)
