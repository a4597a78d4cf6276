/*
 * Receives the result of each purchase flow from the billing client and turns its response code
 * into either purchase processing or an error for the purchases listener. The mutable fields
 * currentProduct, currencyCode and gameProductId are read when the callback runs, so they must
 * describe the flow that produced it. Every error path names currentProduct.sku. OK results are
 * mapped with all three fields, get a saved payload, and go to the purchases handler. An
 * already-owned result reuses the purchase held by the purchased-products manager.
 */
package com.beltatia.platform.services.purchases.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.LocalPayloadManager
import com.beltatia.platform.services.purchases.PurchaseErrorResult
import com.beltatia.platform.services.purchases.PurchaseRequestInfo
import com.beltatia.platform.services.purchases.PurchasesListener
import com.beltatia.platform.services.purchases.StoreErrorType
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics
import java.util.Objects

internal class PurchaseUpdatedListener(
    private val purchasesAnalytics: PurchasesAnalytics,
    private val purchasesListener: PurchasesListener,
    private val purchasesHandler: PurchasesHandler,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val localPayloadManager: LocalPayloadManager,
) : PurchasesUpdatedListener {
    /**
     * isSubscription picks SUBS or INAPP for every purchase in an OK result, and sku labels error
     * results and the already-owned lookup.
     */
    var currentProduct = PurchaseRequestInfo("unknown", false)

    var currencyCode: String = ""

    var gameProductId: String? = null

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: List<Purchase>?,
    ) {
        val responseCode = billingResult.responseCode
        Logger.log(this, "onPurchasesUpdated resultCode: ${BillingResponse.getByCode(responseCode).label}")
        when (responseCode) {
            // The stored purchase for the requested sku is reprocessed with both extra flags true
            // after analytics switches to the already-owned flow. If none is stored, a FAILED
            // error is sent instead.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val old = purchasedProductsManager.getPurchase(currentProduct.sku)
                if (old == null) {
                    purchasesListener.onPurchaseError(
                        PurchaseErrorResult(currentProduct.sku, StoreErrorType.FAILED, "Already owned purchase not found: ${billingResult.debugMessage}"),
                    )
                } else {
                    purchasesAnalytics.switchToAlreadyOwnedFlow(old.sku)
                    purchasesHandler.processPurchases(listOf(old), true, true)
                }
            }
            // Reported as SKU_INVALID with a setup hint that ends in the numeric code; analytics
            // is not told.
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                val message =
                    "Item unavailable, please make sure the app is at least in the alpha " +
                        "track and the version code is equal or bigger than the published app. " +
                        "ResultCode: $responseCode"
                Logger.log(this, message)
                purchasesListener.onPurchaseError(PurchaseErrorResult(currentProduct.sku, StoreErrorType.SKU_INVALID, message))
            }
            // Sent to analytics as a cancellation, not through sendGenericError, so no payment
            // failure is recorded.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger.log(this, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
                purchasesAnalytics.onPurchaseCanceled(currentProduct.sku)
                purchasesListener.onPurchaseError(
                    PurchaseErrorResult(currentProduct.sku, StoreErrorType.USER_CANCELED, "User canceled the purchase of ${currentProduct.sku}"),
                )
            }
            // Every mapped purchase is handed on, even a pending one. For example, 2 purchases
            // with one pending give one PURCHASE_PENDING error and a list of 2 to
            // processPurchases. A null list still calls processPurchases with an empty list.
            BillingClient.BillingResponseCode.OK -> {
                val finalPurchases = mutableListOf<GooglePurchase>()
                if (list != null) {
                    for (purchase in list) {
                        // The type comes from the requested product, so all purchases in one
                        // result get the same type.
                        val type = if (currentProduct.isSubscription) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
                        val purchaseItem = PurchaseMapper.mapToDomain(purchase, currencyCode, type, gameProductId)
                        // The payload is saved by order id before the pending check, so pending
                        // purchases are saved too.
                        purchaseItem?.let { pItem ->
                            localPayloadManager.savePayloadByTransactionId(pItem.orderId, pItem.sku)
                            // 4 is the pending state of a mapped purchase
                            if (pItem.purchaseState == 4) {
                                purchasesListener.onPurchaseError(
                                    PurchaseErrorResult(pItem.sku, StoreErrorType.PURCHASE_PENDING, "The purchase of ${pItem.sku} is waiting for the " + "payment in a later date."),
                                )
                            }
                            finalPurchases.add(pItem)
                        }
                    }
                }
                purchasesHandler.processPurchases(finalPurchases, false)
            }
            // The match on "pending purchase" is case-sensitive because ignoreCase is false; any
            // other developer error is treated as generic.
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                if (billingResult.debugMessage.contains("pending purchase", false)) {
                    purchasesListener.onPurchaseError(
                        PurchaseErrorResult(currentProduct.sku, StoreErrorType.PURCHASE_PENDING, Objects.requireNonNull(billingResult.debugMessage)),
                    )
                } else {
                    sendGenericError(currentProduct.sku, responseCode, billingResult)
                }
            }
            else -> sendGenericError(currentProduct.sku, responseCode, billingResult)
        }
    }

    /**
     * Analytics gets the sku passed in, while the listener's FAILED result always uses
     * currentProduct.sku. Each caller here passes currentProduct.sku, so both match.
     */
    private fun sendGenericError(
        sku: String?,
        responseCode: Int,
        billingResult: BillingResult,
    ) {
        purchasesAnalytics.onPaymentFailed(sku, responseCode, billingResult.debugMessage)
        purchasesListener.onPurchaseError(
            PurchaseErrorResult(
                currentProduct.sku,
                StoreErrorType.FAILED,
                "Failed to make a purchase with code $responseCode and message ${billingResult.debugMessage}",
            ),
        )
    }
}
