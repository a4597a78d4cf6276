/*
 * Holds one Google Play purchase. Its values come from the billing SDK and from the purchase's
 * original JSON. The var fields have defaults (validation retries, subscription expiry, trial,
 * account, upgrade, cancellation, receipt type, game product id), and callers may update them
 * after the purchase is built.
 */
package com.beltatia.platform.services.purchases.legacy.google

import com.beltatia.platform.api.purchases.ReceiptType

data class GooglePurchase(
    // Data extracted just from Google SDK
    val signature: String,
    val itemType: String,
    val currencyCode: String,
    // Data extracted from Original JSON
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
    var isFreeTrial : Boolean = false,
    var account: String = "",
    var isUpgraded: Boolean = false,
    var cancellationDateTime: Long = 0,
    var receiptType: ReceiptType = ReceiptType.PRODUCTION,
    var gameProductId: String? = null
) {
    /**
     * Joins order id and token with a slash, e.g. orderId "A1" and token "t9" give "A1/t9".
     */
    val id get() = "$orderId/$token"

    /**
     * "subs" is the item type Google Play billing uses for subscriptions.
     */
    val isSubscription get() = itemType == "subs"

    /**
     * Equality follows hashCode. Purchases with the same orderId, sku and purchaseTime compare
     * equal even when their other fields differ.
     */
    override fun equals(other: Any?) = other != null && hashCode() == other.hashCode()
    override fun hashCode() = "$orderId$sku$purchaseTime".hashCode()

    companion object {
        // Purchase states returned by Google Play.
        const val PURCHASED = 0
        const val CANCELED = 1
        const val REFUNDED = 2
        const val PENDING = 4
    }
}
