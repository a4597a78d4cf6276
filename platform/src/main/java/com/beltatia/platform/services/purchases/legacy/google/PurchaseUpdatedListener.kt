/*
 * Receives the result of a Google Play purchase flow and turns each response code into either
 * purchase processing or an error for PurchasesListener. The fields currentProduct, gameProductId
 * and currencyCode are read on every callback, so they need to describe the flow in progress; they
 * decide the product type, currency and SKU that mapping and error reports use. Successful and
 * already-owned results go to PurchasesHandler. For an already-owned result, the purchase comes
 * from PurchasedProductsManager and not from the callback's list.
 */
package com.beltatia.platform.services.purchases.legacy.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.LocalPayloadManager
import com.beltatia.platform.services.purchases.PurchaseRequestInfo
import com.beltatia.platform.services.purchases.google.BillingResponse
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType
import com.beltatia.platform.services.purchases.legacy.PurchasesListener
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics
import java.util.Objects

class PurchaseUpdatedListener(
    private val purchasesAnalytics: PurchasesAnalytics,
    private val purchasesListener: PurchasesListener,
    private val purchasesHandler: PurchasesHandler,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val localPayloadManager: LocalPayloadManager,
) : PurchasesUpdatedListener {

    /**
     * Defaults to the SKU "unknown" as a non-subscription, so a callback that arrives before it is
     * set reports errors for "unknown" and maps purchases as in-app.
     */
    var currentProduct = PurchaseRequestInfo("unknown", false)
    var gameProductId: String? = null
    var currencyCode: String = ""

    override fun onPurchasesUpdated(billingResult: BillingResult, result: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        Logger.log(this, "onPurchasesUpdated resultCode: ${BillingResponse.getByCode(responseCode).label}")
        when (responseCode) {
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                val error = "Item unavailable, please make sure the app is at least in the alpha track and the version code is equal or bigger than the published app. ResultCode: $responseCode"
                Logger.log(this, error)
                purchasesListener.onPurchaseError(
                    PurchaseErrorResult(currentProduct.sku, PurchaseErrorType.SKU_INVALID, error)
                )
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger.log(this, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
                purchasesAnalytics.onPurchaseCanceled(currentProduct.sku)
                purchasesListener.onPurchaseError(
                    PurchaseErrorResult(currentProduct.sku, PurchaseErrorType.USER_CANCELED, "User canceled the purchase of ${currentProduct.sku}")
                )
            }
            BillingClient.BillingResponseCode.OK -> {
                // Every purchase in the callback gets the product type of currentProduct. A null
                // list becomes empty, and processPurchases is still called with it.
                val purchases: List<GooglePurchase> = result?.mapNotNull { purchase ->
                    val type = if (currentProduct.isSubscription) {
                        BillingClient.ProductType.SUBS
                    } else {
                        BillingClient.ProductType.INAPP
                    }
                    val domainPurchase = PurchaseMapper.mapToDomain(purchase, currencyCode, type, gameProductId)

                    // Manual save payload
                    if (domainPurchase != null) {
                        // Runs for every mapped purchase, pending ones included, and stores the
                        // SKU under the purchase's order ID.
                        localPayloadManager.savePayloadByTransactionId(domainPurchase.orderId, domainPurchase.sku)

                        // State 4 marks a purchase still awaiting payment
                        if (domainPurchase.purchaseState == 4) {
                            // A pending purchase is reported as PURCHASE_PENDING but stays in the
                            // returned list, so processPurchases receives it too.
                            purchasesListener.onPurchaseError(
                                PurchaseErrorResult(domainPurchase.sku, PurchaseErrorType.PURCHASE_PENDING, "The purchase of ${domainPurchase.sku} is waiting for the payment in a later date.")
                            )
                        }
                    }

                    domainPurchase
                } ?: emptyList()

                // These are fresh purchases from the flow, so they are processed as neither
                // restored nor already owned.
                purchasesHandler.processPurchases(purchases, isPurchaseRestore = false, isAlreadyOwned = false)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Looks up a purchase stored earlier, keyed by the SKU of currentProduct. When
                // none is found, the flow ends with a FAILED error that carries Play's debug
                // message.
                val previousPurchase = purchasedProductsManager.getPurchase(currentProduct.sku)
                if (previousPurchase == null) {
                    purchasesListener.onPurchaseError(
                        PurchaseErrorResult(currentProduct.sku, PurchaseErrorType.FAILED, "Already owned purchase not found: ${billingResult.debugMessage}")
                    )
                    return
                }

                purchasesAnalytics.switchToAlreadyOwnedFlow(previousPurchase.sku)
                // The stored purchase is processed as both already owned and a restore, after
                // analytics is switched to the already-owned flow.
                purchasesHandler.processPurchases(listOf(previousPurchase), isAlreadyOwned = true, isPurchaseRestore = true)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                // The match is case-sensitive, so only a debug message containing exactly "pending
                // purchase" is reported as pending; any other developer error takes the generic
                // failure path.
                if (billingResult.debugMessage.contains("pending purchase", ignoreCase = false)) {
                    // Manual notification to user
                    purchasesListener.onPurchaseError(
                        PurchaseErrorResult(currentProduct.sku, PurchaseErrorType.PURCHASE_PENDING, Objects.requireNonNull(billingResult.debugMessage))
                    )
                } else {
                    sendGenericError(currentProduct.sku, responseCode, billingResult)
                }
            }
            else -> {
                // Every remaining code, including codes with no case of their own, becomes a
                // FAILED error.
                sendGenericError(currentProduct.sku, responseCode, billingResult)
            }
        }
    }

    /**
     * Reports the failure to analytics with the given sku and to the listener with
     * currentProduct.sku; both callers pass currentProduct.sku, so the two match.
     */
    private fun sendGenericError(sku: String, resultCode: Int, billingResult: BillingResult) {
        purchasesAnalytics.onPaymentFailed(sku, resultCode, billingResult.debugMessage)
        purchasesListener.onPurchaseError(PurchaseErrorResult(
            currentProduct.sku,
            PurchaseErrorType.FAILED,
            "Failed to make a purchase with code $resultCode and message ${billingResult.debugMessage}")
        )
    }
}
