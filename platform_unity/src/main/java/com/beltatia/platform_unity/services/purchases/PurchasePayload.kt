package com.beltatia.platform_unity.services.purchases

import com.beltatia.platform.api.purchases.FlexionPurchase
import com.beltatia.platform.api.purchases.Purchase
import com.google.gson.annotations.SerializedName

/**
 * Wire shape of one purchase. The SerializedName values are the keys the receiving side reads, so
 * renaming a property is safe but changing a name is not.
 */
data class PurchasePayload(
    @field:SerializedName("sku") val sku: String,
    @field:SerializedName("orderId") val orderId: String,
    @field:SerializedName("originalOrderId") val originalOrderId: String,
    @field:SerializedName("expirationDateMillis") val expirationDateMillis: Long,
    @field:SerializedName("storeType") val storeType: String,
    @field:SerializedName("purchaseJson") val purchaseJson: String,
    @field:SerializedName("signature") val signature: String,
) {
    companion object {
        fun from(purchase: Purchase): PurchasePayload {
            val flexion = purchase as? FlexionPurchase
            return PurchasePayload(
                sku = purchase.sku,
                orderId = purchase.orderId,
                originalOrderId = purchase.originalOrderId,
                expirationDateMillis = purchase.expirationEpochMillis ?: 0L,
                storeType = StoreTypeWire.INSTANCE.encode(purchase.storeType),
                purchaseJson = flexion?.purchaseJson ?: "",
                signature = flexion?.signature ?: "",
            )
        }
    }
}
