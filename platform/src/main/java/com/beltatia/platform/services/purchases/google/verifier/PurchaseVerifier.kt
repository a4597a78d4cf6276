/*
 * Bridges the callback-based ReceiptVerifier into a suspend call that resumes with true only for a
 * valid receipt. Each of the three outcomes can send analytics events, gated by
 * shouldSendAnalyticsEvents. Invalid receipts and exceptions report an error to the purchases
 * listener, but only for fresh purchases and not for restores. A valid receipt is recorded and its
 * acknowledgement is started. Any success notification to the listener comes later, from the
 * acknowledgement callback, after validatePurchase may already have returned.
 */
package com.beltatia.platform.services.purchases.google.verifier

import com.beltatia.platform.services.purchases.PurchaseErrorResult
import com.beltatia.platform.services.purchases.PurchasesListener
import com.beltatia.platform.services.purchases.StoreErrorType
import com.beltatia.platform.services.purchases.google.GooglePurchase
import com.beltatia.platform.services.purchases.google.PurchaseAcknowledger
import com.beltatia.platform.services.purchases.google.PurchasedProductsManager
import com.beltatia.platform.services.purchases.google.GooglePurchaseKt
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Verify receipts and send analytics events for them.
 *
 */
internal class PurchaseVerifier constructor(
    private val receiptVerifier: ReceiptVerifier,
    private val purchasesListener: PurchasesListener,
    private val eventsSender: VerifierEventsSender,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val purchaseAcknowledger: PurchaseAcknowledger,
) {
    /**
     * Each listener method resumes the continuation, so the verifier must call exactly one of
     * them, once per verification, because resuming twice throws.
     */
    suspend fun validatePurchase(
        purchase: GooglePurchase,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean,
        shouldSendAnalyticsEvents: Boolean = true,
    ): Boolean = suspendCoroutine { continuation ->
        receiptVerifier.verifyReceipt(
            purchase,
            object : ReceiptVerifier.ReceiptValidatorListener {
                override fun onInvalidReceipt(purchase: GooglePurchase, billingResponseCode: Int, errorMessage: String) {
                    if (shouldSendAnalyticsEvents) {
                        eventsSender.sendDeniedEvent(purchase, isPurchaseRestore, isAlreadyOwned, billingResponseCode, errorMessage)
                    }
                    // Restores fail silently toward the listener; only analytics record them.
                    if (!isPurchaseRestore) {
                        purchasesListener.onPurchaseError(
                            PurchaseErrorResult(
                                purchase.sku, StoreErrorType.RECEIPT_INVALID, errorMessage,
                            ),
                        )
                    }
                    continuation.resume(false)
                }

                override fun onValidReceipt(purchase: GooglePurchase) {
                    // The purchase is recorded before acknowledgement, so it counts as owned even
                    // if acknowledgement never calls back.
                    purchasedProductsManager.addPurchase(purchase)
                    if (shouldSendAnalyticsEvents) {
                        eventsSender.sendSuccessEvents(purchase, isPurchaseRestore, isAlreadyOwned)
                    }
                    purchaseAcknowledger.acknowledgePurchase(purchase) {
                        when {
                            // A fresh purchase, or a restore of an already-owned item, notifies
                            // success. For example, isPurchaseRestore=true with
                            // isAlreadyOwned=false stays silent.
                            !isPurchaseRestore || isAlreadyOwned -> {
                                purchasesListener.onPurchaseSuccess(GooglePurchaseKt.toDomain(purchase))
                            }

                            else -> Unit // Do nothing when just restoring.
                        }
                    }
                    // This resumes right after acknowledgement starts, without waiting for its
                    // callback.
                    continuation.resume(true)
                }

                override fun onException(exception: Exception) {
                    if (shouldSendAnalyticsEvents) {
                        eventsSender.sendFailedEvent(purchase, isPurchaseRestore, isAlreadyOwned, exception)
                    }
                    if (!isPurchaseRestore) {
                        purchasesListener.onPurchaseError(
                            PurchaseErrorResult(
                                purchase.sku,
                                StoreErrorType.RECEIPT_FAILED_TO_VALIDATE,
                                exception.message ?: "Failed to verify receipt",
                            ),
                        )
                    }
                    continuation.resume(false)
                }
            },
        )
    }
}
