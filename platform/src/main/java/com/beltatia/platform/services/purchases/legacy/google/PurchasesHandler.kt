/*
 * Handles Google purchase updates: each purchased item is reported to the listener, then validated
 * on a background coroutine, and for restores a single overall result is reported once every
 * validation finishes. processPurchases fans purchases out to processOKPurchase, which calls
 * validate. validate branches on subscription versus one-time product, using the receipt
 * verifier's verified purchases and the unfinished-transactions manager, and marks SKUs as
 * unfinished before handing off to the purchase verifier. Payment analytics go out only for
 * non-restore purchases, and a successful restore returns the contents of the purchased products
 * manager.
 */
package com.beltatia.platform.services.purchases.legacy.google

import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.google.UnfinishedTransactionsManager
import com.beltatia.platform.services.purchases.legacy.PurchasesListener
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.legacy.google.verifier.PurchaseVerifier
import com.beltatia.platform.services.purchases.legacy.google.verifier.ReceiptVerifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class PurchasesHandler(
    private val purchasesAnalytics: PurchasesAnalytics,
    private val purchasesListener: PurchasesListener,
    private val purchaseVerifier: PurchaseVerifier,
    private val receiptVerifier: ReceiptVerifier,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val unfinishedTransactionsManager: UnfinishedTransactionsManager,
) {

    /**
     * Collects ids of subscription purchases that validate finds already client-verified; the
     * shown code only adds to it and never removes entries.
     */
    val alreadyProcessedPurchases = mutableSetOf<String>()

    fun processPurchases(
        purchasesList: List<GooglePurchase>,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean = false,
    ) {
        Logger.log(this, "handlePurchasesUpdate")

        // The work runs in a new IO scope, so this call returns before any validation finishes;
        // callers get results only through purchasesListener.
        CoroutineScope(Dispatchers.IO).launch {

            // Only purchases in state 0 (purchased) are processed
            val okResults = purchasesList.filter {
                it.purchaseState == 0
            }.map {
                // Each purchase validates concurrently, and awaitAll returns the Boolean results
                // in the filtered input order.
                async {
                    processOKPurchase(
                        purchase = it,
                        isPurchaseRestore = isPurchaseRestore,
                        isAlreadyOwned = isAlreadyOwned,
                    )
                }
            }.awaitAll()

            // The restore result is all-or-nothing: results [true, false] report false with an
            // empty list, while [true, true] report the full contents of purchasedProductsManager
            // rather than the incoming list. An empty filtered list counts as success.
            if (isPurchaseRestore && !isAlreadyOwned) {
                if (okResults.contains(false)) {
                    purchasesListener.onPurchasesRestoreFinished(
                        false,
                        listOf()
                    )
                }
                else {
                    purchasesListener.onPurchasesRestoreFinished(
                        true,
                        purchasedProductsManager.purchasedProducts.map(GooglePurchaseKt::toDomain)
                    )
                }
            }
        }
    }

    private suspend fun processOKPurchase(purchase: GooglePurchase, isPurchaseRestore: Boolean, isAlreadyOwned: Boolean): Boolean {
        // The listener hears of the payment before validation runs, so it is notified even when
        // validation later returns false.
        purchasesListener.onPaymentOk(GooglePurchaseKt.toDomain(purchase))
        return validate(
            purchase = purchase,
            isPurchaseRestore = isPurchaseRestore,
            isAlreadyOwned = isAlreadyOwned,
        )
    }

    /**
     * Sends the payment succeeded event unless the purchase is a restore.
     */
    private fun sendPaymentSucceededEvent(purchase: GooglePurchase, isPurchaseRestore: Boolean) {
        if (!isPurchaseRestore) {
            purchasesAnalytics.onPaymentSucceeded(
                purchase.sku,
                purchase.orderId,
                purchase.purchaseTime,
                "GOOGLE".lowercase(),
                purchase.gameProductId
            )
        }
    }

    private suspend fun validate(
        purchase: GooglePurchase,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean,
    ): Boolean {
        // Check to see if the purchase has already been client verified
        val isAlreadyVerified =
            receiptVerifier.getVerifiedPurchases().any { it.id == purchase.id }
        // A subscription is always marked unfinished and always sent to the verifier; its verified
        // state only decides between sending analytics and recording the id in
        // alreadyProcessedPurchases.
        if (purchase.isSubscription) {
            // Subscription case
            unfinishedTransactionsManager.saveUnfinishedTransaction(purchase.sku)

            if (!isAlreadyVerified) {
                sendPaymentSucceededEvent(purchase, isPurchaseRestore)
            } else {
                alreadyProcessedPurchases.add(purchase.id)
            }
            // The last flag is set for purchases not yet verified and for restores
            return purchaseVerifier.validatePurchase(
                purchase,
                isPurchaseRestore,
                isAlreadyOwned,
                !isAlreadyVerified || isPurchaseRestore,
            )
        } else {
            // OTP case
            val finishedTransaction =
                !unfinishedTransactionsManager.getUnfinishedTransactions().contains(purchase.sku)
            // A one-time product that is already verified, has no pending transaction for its SKU
            // and is not flagged as owned is recorded as purchased without calling the verifier or
            // sending analytics.
            if (isAlreadyVerified && finishedTransaction && !isAlreadyOwned) {
                purchasedProductsManager.addPurchase(purchase)
                return true
            }
            // Otherwise the SKU is marked unfinished before verification, so a concurrent or later
            // call sees the transaction as pending and fails the finishedTransaction check.
            unfinishedTransactionsManager.saveUnfinishedTransaction(purchase.sku)

            sendPaymentSucceededEvent(purchase, isPurchaseRestore)

            return purchaseVerifier.validatePurchase(purchase, isPurchaseRestore, isAlreadyOwned)
        }
    }
}
