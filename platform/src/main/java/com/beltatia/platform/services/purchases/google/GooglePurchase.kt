/*
 * Holds one Google Play purchase parsed from its JSON. The store fields are fixed, and callers
 * update the mutable validation and subscription fields after creation. Equality and hashing
 * depend only on order id, sku and purchase time.
 */
package com.beltatia.platform.services.purchases.google

import com.android.billingclient.api.BillingClient
import com.beltatia.platform.api.purchases.ReceiptType

data class GooglePurchase(
    val signature: String,
    val itemType: String,
    val currencyCode: String,
    val orderId: String,
    val packageName: String,
    val sku: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val developerPayload: String,
    val isAcknowledged: Boolean,
    val token: String,
    val originalJson: String,
    var validationRetryCount: Int,
    var subscriptionExpireTime: Long = 0,
    var isFreeTrial: Boolean = false,
    var account: String = "",
    var isUpgraded: Boolean = false,
    var cancellationDateTime: Long = 0,
    var receiptType: ReceiptType = ReceiptType.PRODUCTION,
    var gameProductId: String? = null,
) {
    /**
     * Joins order id and token with a slash, so order id "A" and token "t" give "A/t".
     */
    val id: String
        get() = "$orderId/$token"

    val isSubscription: Boolean
        get() = itemType == BillingClient.ProductType.SUBS

    /**
     * True for any non-null object whose hashCode matches, so purchases with equal order id, sku
     * and purchase time are equal whatever their other fields hold.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && this.hashCode() == other.hashCode()
    }

    override fun hashCode(): Int {
        return (this.orderId + this.sku + this.purchaseTime).hashCode()
    }

    companion object {
        // values for GooglePurchase.purchaseState
        const val PURCHASED: Int = 0
        const val CANCELED: Int = 1
        const val REFUNDED: Int = 2
        const val PENDING: Int = 4

    }
}
