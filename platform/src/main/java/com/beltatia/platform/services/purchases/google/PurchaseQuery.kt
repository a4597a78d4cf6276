/*
 * Fetches the purchases the user already owns from the billing client and passes them, mapped to
 * GooglePurchase, to the listener. One-time products are always queried, and subscriptions only
 * when the device supports them. run resets the retry wait and calls queryPurchases, which blocks
 * its thread while requestByType turns each asynchronous billing callback into a suspended result.
 * On success the purchased-products store is cleared and telemetry records the count. On a failed
 * response code the error goes to telemetry, and to analytics during a restore, and the whole
 * query is scheduled again through the retry helper.
 */
package com.beltatia.platform.services.purchases.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.telemetry.PurchasesTelemetry
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

internal class PurchaseQuery(
    private val billingClient: BillingClient,
    private val purchasesAnalytics: PurchasesAnalytics,
    private val listener: (List<GooglePurchase>) -> Unit,
    private val currencyCode: String,
    private val gameProductId: String?,
    private val retryHelper: RetryHelper,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val isRestore: Boolean,
    private val purchasesTelemetry: PurchasesTelemetry,
) : Runnable {

    /**
     * Clears the wait kept under "queryPastPurchases", the key both failure paths retry under, so
     * a new run does not start from an earlier run's wait.
     */
    override fun run() {
        retryHelper.resetWaitTime("queryPastPurchases")
        queryPurchases()
    }

    /**
     * Only a code of OK counts as supported; every other code makes the query skip subscriptions
     * and use an empty list for them.
     */
    private fun areSubscriptionsSupported(): Boolean {
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val resultCode = billingResult.responseCode
        Logger.log(this, "areSubscriptionsSupported resultCode: ${BillingResponse.getByCode(resultCode).label}")
        return resultCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Cleans up the state of queryPurchases()
     */
    private fun cleanUp() {
        retryHelper.resetWaitTime("queryPastPurchases")
        purchasedProductsManager.clearPurchases()
    }

    /**
     * The instance lock makes calls on one instance run one after another, and runBlocking holds
     * the calling thread until both requests return.
     */
    internal fun queryPurchases() {
        synchronized(this) {
            try {
                purchasesTelemetry.prepareQueryPurchasesMetric()
                runBlocking {
                    val inAppPurchases = requestByType(BillingClient.SkuType.INAPP)
                    // Subscriptions are requested only after the in-app request returned, so an
                    // in-app failure throws before any subscription query is made.
                    val subscriptions = if (areSubscriptionsSupported()) requestByType(BillingClient.SkuType.SUBS) else emptyList()
                    // Reached only when both requests succeeded, so a failed query leaves stored
                    // purchases and the wait time untouched.
                    cleanUp()
                    Logger.warn(this, "Query inventory was successful.")
                    // Subscriptions come first: 1 subscription and 2 in-app purchases give a list
                    // of 3 with the subscription at index 0.
                    val finalProducts: List<GooglePurchase> = subscriptions + inAppPurchases
                    purchasesTelemetry.sendQueryPurchasesSuccessMetric(finalProducts.size)
                    listener(finalProducts)
                }
            } catch (e: PurchaseQueryFailedException) {
                Logger.warn(this@PurchaseQuery, e.message)
                purchasesTelemetry.sendQueryPurchasesErrorMetric(e.message ?: "Unknown")
                if (isRestore) purchasesAnalytics.onRestoreFailed(e.responseCode, e.message ?: "Unknown")
                retryHelper.retryInfinitely("queryPastPurchases") {
                    queryPurchases()
                }
            }
        }
    }

    /**
     * Purchases the mapper returns null for are dropped. The isActive checks keep a cancelled
     * continuation from being resumed.
     */
    private suspend fun requestByType(type: String): List<GooglePurchase> {
        return suspendCancellableCoroutine { cont ->
            val time = System.currentTimeMillis()
            val paramsBuilder = QueryPurchasesParams.newBuilder()
            paramsBuilder.setProductType(type)
            val param = paramsBuilder.build()
            billingClient.queryPurchasesAsync(param) { billingResult, list ->
                Logger.log(this@PurchaseQuery, "Querying $type elapsed time: ${System.currentTimeMillis() - time} ms")
                Logger.log(this@PurchaseQuery, "Querying $type result code: ${BillingResponse.getByCode(billingResult.responseCode).label} res: ${list.size}")

                try {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val items =
                            list.mapNotNull { purchaseItem ->
                                PurchaseMapper.mapToDomain(purchaseItem, currencyCode, type, gameProductId)
                            }
                        if (cont.isActive) {
                            cont.resume(items)
                        }
                    } else {
                        if (cont.isActive) cont.resumeWithException(PurchaseQueryFailedException(type, billingResult.responseCode))
                    }
                } catch (e: IllegalStateException) {
                    Logger.warn(this@PurchaseQuery, e.message)
                    retryHelper.retryInfinitely("queryPastPurchases") {
                        queryPurchases()
                    }
                }
            }
        }
    }

    /**
     * The message names the product type and the label of the response code; responseCode is kept
     * for the restore-failure analytics.
     */
    class PurchaseQueryFailedException(type: String, val responseCode: Int) : Exception("Failed to query $type code:${BillingResponse.getByCode(responseCode).label}")
}
