/*
 * Consumes Google purchases through the server, with at most one outstanding request per purchase
 * token, and retries transient failures. consumeProduct passes through SKUs that are not in
 * consumableSkus, records the request, reserves the token and resets the retry wait.
 * consumeProductInternal then sends the request on a background coroutine. The server's result
 * code picks the branch: success removes the purchase and calls back, failure only reports, and
 * keep-trying reports and schedules another internal attempt through RetryHelper.
 */
package com.beltatia.platform.services.purchases.legacy.google.consumer

import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.google.RetryHelper
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.legacy.google.GooglePurchase
import com.beltatia.platform.services.purchases.legacy.google.PurchasedProductsManager
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PurchaseConsumer(
    internal var consumableSkus: Set<String>,
    private val purchasesAnalytics: PurchasesAnalytics,
    private val server: PurchaseConsumerServer,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val retryHelper: RetryHelper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Tokens with a request in flight. They are added under the consumeProduct lock and removed by
     * the coroutine once the server answers, whatever the result.
     */
    private val tokensToBeConsumed = mutableSetOf<String>()

    /**
     * Returns true, and reports an already-consuming failure with retry count 0, while the token
     * is still reserved; the caller then drops the request.
     */
    private fun isAlreadyConsuming(sku: String, purchaseToken: String): Boolean {
        if (purchaseToken in tokensToBeConsumed) {
            Logger.log(this, "Token was already scheduled to be consumed - skipping...")
            purchasesAnalytics.onConsumeFailed(
                sku,
                PurchaseErrorType.ALREADY_CONSUMING.`getErrorCode$platform_release`(),
                "Already scheduled to be consumed",
                0
            )
            return true
        }
        return false
    }

    /**
     * Reads consumableSkus at call time, so reassigning that set changes which later purchases
     * reach the server.
     */
    private fun isNonConsumable(sku: String): Boolean {
        return sku !in consumableSkus
    }

    /**
     * Synchronized so that two callers with the same token cannot both pass the reserved-token
     * check before either adds it. Non-consumable SKUs succeed at once, with no analytics and no
     * server call.
     */
    @Synchronized
    fun consumeProduct(purchase: GooglePurchase, onSuccess: () -> Unit) {
        if (isNonConsumable(purchase.sku)) {
            onSuccess()
            return
        }

        purchasesAnalytics.onConsumeRequested(
            purchase.sku,
            "GOOGLE".lowercase(Locale.ROOT),
            purchase.gameProductId
        )
        Logger.log(this, "Consuming product; sku=${purchase.sku}")

        if (isAlreadyConsuming(purchase.sku, purchase.token)) return

        // A second call for this token while the request is outstanding stops at the check above.
        tokensToBeConsumed.add(purchase.token)
        // Retries enter consumeProductInternal directly and skip this reset, so retry state for
        // the operation name carries across attempts.
        retryHelper.resetWaitTime(getRetryPurchaseConsumptionOperationName(purchase))

        consumeProductInternal(purchase, onSuccess)
    }

    private fun consumeProductInternal(purchase: GooglePurchase, onSuccess: () -> Unit) {
        // The scope is not kept, so this returns at once and the job cannot be cancelled from
        // here; onSuccess runs on the dispatcher's thread.
        CoroutineScope(dispatcher).launch {
            val result = server.consumePurchase(purchase)

            Logger.log(this, "onConsumeResponse resultCode: $result")

            // The token is freed before the branches run, so it is no longer reserved while a
            // scheduled retry waits.
            tokensToBeConsumed.remove(purchase.token)

            when (result.code) {
                PurchaseConsumerResultCode.SUCCESS -> {
                    // Only success clears the purchase from purchasedProductsManager; other
                    // outcomes leave it stored.
                    purchasedProductsManager.removePurchase(purchase)
                    purchasesAnalytics.onConsumeSucceeded(
                        purchase.sku,
                        retryHelper.getCurrentRetryCount(
                            getRetryPurchaseConsumptionOperationName(
                                purchase
                            )
                        )
                    )
                    onSuccess()
                }

                // This is a terminal failure: it is reported with the server's code, or 0 when
                // none was given, and is not retried. onSuccess is never called.
                PurchaseConsumerResultCode.FAILURE -> {
                    Logger.log(this, "consume failed reason:${result.errorMessage}")
                    purchasesAnalytics.onConsumeFailed(
                        purchase.sku,
                        result.errorCode ?: 0,
                        "Consume failed reason: ${result.errorMessage}",
                        retryHelper.getCurrentRetryCount(
                            getRetryPurchaseConsumptionOperationName(
                                purchase
                            )
                        )
                    )
                }

                PurchaseConsumerResultCode.KEEP_TRYING -> {
                    Logger.log(this, "consume failed reason:${result.errorMessage}")
                    purchasesAnalytics.onConsumeFailed(
                        purchase.sku,
                        result.errorCode ?: 0,
                        "Consume failed reason: ${result.errorMessage}",
                        retryHelper.getCurrentRetryCount(
                            getRetryPurchaseConsumptionOperationName(
                                purchase
                            )
                        )
                    )

                    // Schedules another consumeProductInternal under the same operation name. When
                    // RetryHelper gives up, only a warning is logged and onSuccess is not called.
                    retryHelper.retry(
                        getRetryPurchaseConsumptionOperationName(purchase),
                        { consumeProductInternal(purchase, onSuccess) },
                        {
                            Logger.warn(
                                this,
                                "Reached max retries consuming purchase (sku=${purchase.sku});" +
                                        " item was paid for but not granted. " +
                                        "error: ${result.errorMessage}"
                            )
                        }
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Keys retry state by purchase id, so id 42 gives "consume_purchase:42" and each purchase has
     * its own count and wait.
     */
    internal fun getRetryPurchaseConsumptionOperationName(purchase: GooglePurchase) =
        "consume_purchase:${purchase.id}"
}
