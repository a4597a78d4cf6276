/*
 * Consumes Google purchases whose SKU is in consumableSkus by calling the server on a background
 * dispatcher, while other SKUs go straight to the success callback. The synchronized
 * consumeProduct reports the request to analytics. It skips a token that is already pending,
 * records the token as pending, resets the retry wait and hands off to consumeProductInternal.
 * That method launches a coroutine whose result code picks a path: remove the purchase and call
 * back, report failure, or report and ask retryHelper to run it again. tokensToBeConsumed is
 * shared between the entry point and those coroutines.
 */
package com.beltatia.platform.services.purchases.google.consumer

import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.StoreErrorType
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.google.GooglePurchase
import com.beltatia.platform.services.purchases.google.PurchasedProductsManager
import com.beltatia.platform.services.purchases.google.RetryHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * consumableSkus is a var, so the set checked by isNonConsumable can be replaced between calls.
 */
internal class PurchaseConsumer(
    internal var consumableSkus: Set<String>,
    private val purchasesAnalytics: PurchasesAnalytics,
    private val server: PurchaseConsumerServer,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val retryHelper: RetryHelper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /**
     * Holds tokens whose consume call has been launched and not yet answered.
     */
    private val tokensToBeConsumed = mutableSetOf<String>()

    /**
     * Each call opens a new CoroutineScope on the dispatcher. Retries re-enter here rather than
     * through consumeProduct, so they skip the duplicate check, the request event and the wait
     * reset.
     */
    private fun consumeProductInternal(purchase: GooglePurchase, onSuccess: () -> Unit) {
        CoroutineScope(dispatcher).launch {
            val resultCode = server.consumePurchase(purchase)
            Logger.log(this, "onConsumeResponse resultCode: $resultCode")
            // The token is cleared on every response before branching, so a same-token request
            // that arrives while a KEEP_TRYING retry waits is not treated as a duplicate.
            tokensToBeConsumed.remove(purchase.token)
            when (resultCode.code) {
                PurchaseConsumerResultCode.SUCCESS -> {
                    purchasedProductsManager.removePurchase(purchase)
                    purchasesAnalytics.onConsumeSucceeded(
                        sku = purchase.sku,
                        retryCount = retryHelper.getCurrentRetryCount(
                            getRetryPurchaseConsumptionOperationName(
                                purchase
                            )
                        )
                    )
                    // The callback runs on the dispatcher's thread, not the caller's.
                    onSuccess.invoke()
                }
                // No retry is scheduled here, so onSuccess is never invoked for this purchase.
                PurchaseConsumerResultCode.FAILURE -> {
                    Logger.log(this, "consume failed reason:${resultCode.errorMessage}")
                    // A missing error code is reported as 0.
                    purchasesAnalytics.onConsumeFailed(
                        sku = purchase.sku,
                        errorCode = resultCode.errorCode ?: 0,
                        errorDetail = "Consume failed reason: ${resultCode.errorMessage}",
                        retryCount = retryHelper.getCurrentRetryCount(
                            getRetryPurchaseConsumptionOperationName(
                                purchase
                            )
                        )
                    )
                }
                PurchaseConsumerResultCode.KEEP_TRYING -> {
                    Logger.log(this, "consume failed reason:${resultCode.errorMessage}")
                    purchasesAnalytics.onConsumeFailed(
                        sku = purchase.sku,
                        errorCode = resultCode.errorCode ?: 0,
                        errorDetail = "Consume failed reason: ${resultCode.errorMessage}",
                        retryCount = retryHelper.getCurrentRetryCount(
                            getRetryPurchaseConsumptionOperationName(
                                purchase
                            )
                        )
                    )
                    // Takes the operation name, an action that re-enters consumeProductInternal,
                    // and a give-up action that only logs a warning.
                    retryHelper.retry(
                        getRetryPurchaseConsumptionOperationName(purchase),
                        { consumeProductInternal(purchase, onSuccess) },
                        {
                            Logger.warn(
                                this@launch,
                                "Reached max retries consuming purchase (sku=${purchase.sku}); " +
                                        "item was paid for but not granted. " +
                                        "error: ${resultCode.errorMessage}"
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Besides answering, this reports a failure with ALREADY_CONSUMING and retry count 0.
     */
    private fun isAlreadyConsuming(sku: String, token: String): Boolean {
        if (tokensToBeConsumed.contains(token)) {
            Logger.log(this, "Token was already scheduled to be consumed - skipping...")
            purchasesAnalytics.onConsumeFailed(
                sku,
                StoreErrorType.ALREADY_CONSUMING.errorCode,
                "Already scheduled to be consumed",
                0
            )
            return true
        }
        return false
    }

    /**
     * With an empty set, every SKU counts as non-consumable.
     */
    private fun isNonConsumable(sku: String): Boolean {
        return !consumableSkus.contains(sku)
    }

    /**
     * Synchronized so that checking and adding a token in tokensToBeConsumed cannot interleave
     * between concurrent callers.
     */
    @Synchronized
    fun consumeProduct(purchase: GooglePurchase, onSuccess: () -> Unit) {
        if (isNonConsumable(purchase.sku)) {
            // onSuccess runs synchronously on the caller's thread, with no analytics and no server
            // call.
            onSuccess.invoke()
            return
        }

        // This is sent before the duplicate check, so a duplicate token produces both a requested
        // and a failed event.
        purchasesAnalytics.onConsumeRequested(
            purchase.sku,
            "GOOGLE".lowercase(),
            purchase.gameProductId
        )

        Logger.log(this, "Consuming product; sku=${purchase.sku}")

        if (isAlreadyConsuming(purchase.sku, purchase.token)) {
            return
        }
        tokensToBeConsumed.add(purchase.token)

        retryHelper.resetWaitTime(getRetryPurchaseConsumptionOperationName(purchase))
        consumeProductInternal(purchase, onSuccess)
    }

    /**
     * Keyed by purchase id: id "abc" gives "consume_purchase:abc", so purchases sharing an id
     * share retry state.
     */
    internal fun getRetryPurchaseConsumptionOperationName(purchase: GooglePurchase)
            : String {
        return ("consume_purchase:${purchase.id}")
    }
}
