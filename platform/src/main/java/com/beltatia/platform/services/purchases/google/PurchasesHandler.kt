/*
 * Handles batches of Google purchases: it keeps those whose purchaseState is 0 and processes each
 * one concurrently. For each purchase it tells the listener the payment succeeded, then checks the
 * purchase against the receipt verifier's list of verified purchases. Subscriptions are always
 * sent to the purchase verifier. Other purchases go there only when unverified, unfinished or
 * already owned, and otherwise are recorded directly. During a restore not flagged as already
 * owned, the results decide what restore outcome the listener receives.
 */
package com.beltatia.platform.services.purchases.google

import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.PurchasesListener
import com.beltatia.platform.services.purchases.StoreErrorType
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.google.verifier.PurchaseVerifier
import com.beltatia.platform.services.purchases.google.verifier.ReceiptVerifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal class PurchasesHandler(
    private val purchasesAnalytics: PurchasesAnalytics,
    internal val purchasesListener: PurchasesListener,
    private val purchaseVerifier: PurchaseVerifier,
    private val receiptVerifier: ReceiptVerifier,
    internal val purchasedProductsManager: PurchasedProductsManager,
    private val unfinishedTransactionsManager: UnfinishedTransactionsManager
) {

    /**
     * Holds ids of subscriptions the receipt verifier already lists; this class only adds to it.
     */
    val alreadyProcessedPurchases: MutableSet<String> = mutableSetOf()

    /**
     * The listener hears onPaymentOk before validation runs, so it fires even when validation
     * returns false.
     */
    internal suspend fun processOKPurchase(
        purchase: GooglePurchase,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean
    ): Boolean {
        purchasesListener.onPaymentOk(GooglePurchaseKt.toDomain(purchase))
        return validate(purchase, isPurchaseRestore, isAlreadyOwned)
    }

    /**
     * Restores send no analytics event; the store value sent is "google".
     */
    private fun sendPaymentSucceededEvent(purchase: GooglePurchase, isPurchaseRestore: Boolean) {
        if (!isPurchaseRestore) {
            purchasesAnalytics.onPaymentSucceeded(
                productId = purchase.sku,
                orderId = purchase.orderId,
                purchaseTime = purchase.purchaseTime,
                store = "GOOGLE".lowercase(),
                gameProductId = purchase.gameProductId
            )
        }
    }

    private suspend fun validate(
        purchase: GooglePurchase,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean,
    ): Boolean {
        // The verified list is fetched again for every purchase, and only ids are compared.
        val isVerified = purchase.id in receiptVerifier.getVerifiedPurchases().map { it.id }
        val isSubscription = purchase.isSubscription

        return if (isSubscription) {
            // A subscription is marked unfinished before validation, whether or not it is already
            // verified.
            unfinishedTransactionsManager.saveUnfinishedTransaction(purchase.sku)
            if (!isVerified) {
                sendPaymentSucceededEvent(purchase, isPurchaseRestore)
            } else {
                alreadyProcessedPurchases.add(purchase.id)
            }
            // The verifier sends analytics only for unverified purchases or restores, so a
            // verified subscription outside a restore sends none.
            purchaseVerifier.validatePurchase(
                purchase,
                isPurchaseRestore,
                isAlreadyOwned,
                shouldSendAnalyticsEvents = !isVerified || isPurchaseRestore
            )
        } else {
            val isUnfinished = purchase.sku in unfinishedTransactionsManager.getUnfinishedTransactions()
            // For example, a verified consumable that is not in the unfinished list and not owned
            // skips the verifier, is recorded, and counts as true.
            if (!isVerified || isUnfinished || isAlreadyOwned) {
                unfinishedTransactionsManager.saveUnfinishedTransaction(purchase.sku)
                sendPaymentSucceededEvent(purchase, isPurchaseRestore)
                purchaseVerifier.validatePurchase(purchase, isPurchaseRestore, isAlreadyOwned)
            } else {
                purchasedProductsManager.addPurchase(purchase)
                true
            }
        }
    }

    fun processPurchases(
        purchasesList: List<GooglePurchase>,
        isPurchaseRestore: Boolean,
        isAlreadyOwned: Boolean = false
    ) {
        Logger.log(this, "handlePurchasesUpdate")
        // Each call starts its own scope, and the method returns before any purchase is processed.
        CoroutineScope(Dispatchers.Default).launch {
            // Purchases in other states are ignored. An empty result makes a restore succeed with
            // the current purchased products.
            purchasesList
                .filter { it.purchaseState == 0 }
                .map { purchase ->
                    async {
                        processOKPurchase(purchase, isPurchaseRestore, isAlreadyOwned)
                    }
                }.awaitAll().also { results ->
                    if (isPurchaseRestore && !isAlreadyOwned) {
                        // A single failed purchase fails the whole restore and reports an empty
                        // list.
                        if (results.contains(false)) {
                            purchasesListener.onPurchasesRestoreFinished(
                                false,
                                emptyList(),
                                StoreErrorType.PURCHASE_RESTORE_FAILED
                            )
                        } else {
                            purchasesListener.onPurchasesRestoreFinished(true,
                                purchasedProductsManager.getPurchasedProducts().map { GooglePurchaseKt.toDomain(it) }
                            )
                        }
                    }
                }
        }
    }
}
