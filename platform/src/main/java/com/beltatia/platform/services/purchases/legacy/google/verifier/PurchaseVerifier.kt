/*
 * Runs a receipt check for one Google purchase by turning the callback-based ReceiptVerifier into
 * a suspending call that returns true for a valid receipt and false otherwise. On a valid receipt
 * it records the purchase with the products manager, may send analytics, and starts
 * acknowledgement. On denial or exception it may send an analytics event and reports an error to
 * the PurchasesListener unless the check is a restore.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier

import com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType
import com.beltatia.platform.services.purchases.legacy.PurchasesListener
import com.beltatia.platform.services.purchases.legacy.google.GooglePurchase
import com.beltatia.platform.services.purchases.legacy.google.PurchaseAcknowledger
import com.beltatia.platform.services.purchases.legacy.google.PurchasedProductsManager
import com.beltatia.platform.services.purchases.legacy.google.GooglePurchaseKt
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PurchaseVerifier(
    private val receiptVerifier: ReceiptVerifier,
    private val purchasesListener: PurchasesListener,
    private val eventsSender: VerifierEventsSender,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val purchaseAcknowledger: PurchaseAcknowledger,
) {
    /**
     * isPurchaseRestore and isAlreadyOwned decide which listener notifications fire and are passed
     * to every analytics event. shouldSendAnalyticsEvents gates only the eventsSender calls, not
     * caching, acknowledgement or listener calls.
     */
    suspend fun validatePurchase(
        purchase: GooglePurchase,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean,
        shouldSendAnalyticsEvents: Boolean = true,
    ): Boolean {
        // Each of the three callbacks resumes the continuation exactly once, since
        // suspendCoroutine throws if it is resumed twice. The coroutine stays suspended until the
        // verifier calls one of them.
        return suspendCoroutine { continuation ->
            receiptVerifier.verifyReceipt(purchase, object : ReceiptVerifier.ReceiptValidatorListener {
                override fun onValidReceipt(purchase: GooglePurchase) {

                    // adding to purchases cached storage
                    purchasedProductsManager.addPurchase(purchase)

                    if (shouldSendAnalyticsEvents) {
                        eventsSender.sendSuccessEvents(purchase, isPurchaseRestore, isAlreadyOwned)
                    }
                    purchaseAcknowledger.acknowledgePurchase(purchase) {
                        // Restores of purchases not already owned skip the success notification.
                        // With restore=true and owned=false this returns silently. With
                        // restore=true and owned=true, or with any non-restore, the listener is
                        // notified.
                        if (isPurchaseRestore && !isAlreadyOwned) return@acknowledgePurchase
                        purchasesListener.onPurchaseSuccess(GooglePurchaseKt.toDomain(purchase))
                    }
                    // The true result is returned right after acknowledgePurchase is called, so
                    // the caller does not wait for the acknowledgement callback or the success
                    // notification inside it.
                    continuation.resume(true)
                }

                override fun onInvalidReceipt(
                    purchase: GooglePurchase,
                    errorCode: Int,
                    message: String
                ) {
                    if (shouldSendAnalyticsEvents) {
                        eventsSender.sendDeniedEvent(
                            purchase,
                            isPurchaseRestore,
                            isAlreadyOwned,
                            errorCode,
                            message,
                        )
                    }
                    // Restore failures are reported only through the false return value, not to
                    // the listener.
                    if (!isPurchaseRestore) {
                        purchasesListener.onPurchaseError(
                            PurchaseErrorResult(
                                purchase.sku,
                                PurchaseErrorType.RECEIPT_INVALID,
                                message,
                            )
                        )
                    }
                    continuation.resume(false)
                }

                override fun onException(exception: Exception) {
                    if (shouldSendAnalyticsEvents) {
                        eventsSender.sendFailedEvent(
                            purchase,
                            isPurchaseRestore,
                            isAlreadyOwned,
                            exception
                        )
                    }
                    if (!isPurchaseRestore) {
                        purchasesListener.onPurchaseError(
                            PurchaseErrorResult(
                                purchase.sku,
                                PurchaseErrorType.RECEIPT_FAILED_TO_VALIDATE,
                                exception.message ?: "Failed to verify receipt",
                            )
                        )
                    }
                    continuation.resume(false)
                }
            })
        }
    }
}
