package com.beltatia.platform.services.purchases.legacy

import com.beltatia.platform.api.purchases.ReceiptType

/**
 * Represents a completed purchase
 */
data class Purchase(
        val sku: String,
        val orderId: String,
        val currencyCode: String,
        val purchaseTime: Long,
        val receiptType: ReceiptType,
        val subsExpirationDate: Long = 0,
        val purchaseJson: String = "",
        val signature: String = ""
)
