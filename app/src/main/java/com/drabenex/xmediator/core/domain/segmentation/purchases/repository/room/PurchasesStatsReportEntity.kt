/*
 * Receives one row of a purchase summary query, matched to result columns by the ColumnInfo names,
 * and converts it to PurchasesStats by passing sku, both counts and the total in constructor
 * order.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import androidx.room.ColumnInfo
import com.weldedor.android.xmediator.core.internal.PurchasesStats

class PurchasesStatsReportEntity(
    @ColumnInfo(name = "sku") val sku: String?,
    @ColumnInfo(name = "purchaseCount") val purchaseCount: Int,
    @ColumnInfo(name = "totalAmount") val totalAmount: Double,
    @ColumnInfo(name = "unconvertedCount") val unconvertedCount: Int,
) {

    fun toPurchasesStats(): PurchasesStats {
        return PurchasesStats(sku, purchaseCount, totalAmount, unconvertedCount)
    }
}
