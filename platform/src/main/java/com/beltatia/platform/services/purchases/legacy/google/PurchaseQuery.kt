/*
 * Loads the user's existing Google Play purchases and passes them to a listener, retrying with no
 * limit when a lookup fails. queryPurchases blocks its thread while requestByType turns the
 * callback-based queryPurchasesAsync into a suspend call, first for in-app products and then, if
 * supported, for subscriptions. Only after both lookups succeed is the retry wait reset, the
 * stored purchases in purchasedProductsManager cleared, and the combined list handed to listener.
 * A failed lookup surfaces as PurchaseQueryFailedException and schedules another full query under
 * the key "queryPastPurchases".
 */
package com.beltatia.platform.services.purchases.legacy.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.google.BillingResponse
import com.beltatia.platform.services.purchases.google.RetryHelper
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.legacy.telemetry.PurchasesTelemetry
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class PurchaseQuery(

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
     * Suspends until the Play callback arrives. An OK response resumes with the mapped purchases,
     * and any other code resumes with PurchaseQueryFailedException, which runBlocking rethrows
     * into queryPurchases. The isActive checks keep a cancelled or completed continuation from
     * being resumed.
     */
    private suspend fun requestByType(type: String): List<GooglePurchase> = suspendCancellableCoroutine { continuation ->
        val start = System.currentTimeMillis()
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()

        billingClient.queryPurchasesAsync(params) { billingResult: BillingResult, purchases: List<Purchase> ->
            Logger.log(this, "Querying $type elapsed time: ${System.currentTimeMillis() - start} ms")
            Logger.log(this, "Querying $type result code: ${BillingResponse.getByCode(billingResult.responseCode).label} res: ${purchases.size}")
            try {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val domainPurchases = purchases
                        .mapNotNull { PurchaseMapper.mapToDomain(it, currencyCode, type, gameProductId) }
                    if (continuation.isActive) {
                        continuation.resume(domainPurchases)
                    }
                } else {
                    if (continuation.isActive) {
                        continuation.resumeWithException(PurchaseQueryFailedException(type, billingResult.responseCode))
                    }
                }
            } catch (e: IllegalStateException) {
                Logger.warn(this, e.message)
                retryHelper.retryInfinitely("queryPastPurchases") {
                    queryPurchases()
                }
            }
        }
    }

    /**
     * True only for an OK response; any other code makes the query treat subscriptions as an empty
     * list.
     */
    private fun areSubscriptionsSupported(): Boolean {
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        Logger.log(this, "areSubscriptionsSupported resultCode: ${BillingResponse.getByCode(billingResult.responseCode).label}")
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Resetting the wait here makes the next failure start again from the initial backoff.
     */
    private fun cleanUp() {
        retryHelper.resetWaitTime("queryPastPurchases")
        purchasedProductsManager.clearPurchases()
    }

    /**
     * The subscription lookup starts only after the in-app lookup returns, so an in-app failure
     * skips subscriptions and the listener is not called for that attempt.
     */
    private fun queryPurchases(): Unit = synchronized(this) {
        try {
            purchasesTelemetry.prepareQueryPurchasesMetric()
            runBlocking {
                val inAppPurchases = requestByType(BillingClient.ProductType.INAPP)
                val subscriptions = if (areSubscriptionsSupported()) {
                    requestByType(BillingClient.ProductType.SUBS)
                } else {
                    emptyList()
                }
                cleanUp()
                Logger.warn(this, "Query inventory was successful.")
                val allPurchases = inAppPurchases + subscriptions
                purchasesTelemetry.sendQueryPurchasesSuccessMetric(allPurchases.size)
                listener.invoke(allPurchases)
            }
        } catch (e: PurchaseQueryFailedException) {
            Logger.warn(this, e.message)
            purchasesTelemetry.sendQueryPurchasesErrorMetric(e.message ?: "Unknown")
            if (isRestore) {
                purchasesAnalytics.onRestoreFailed(e.responseCode, e.message ?: "Unknown")
            }
            retryHelper.retryInfinitely("queryPastPurchases") {
                queryPurchases()
            }
        }
    }

    override fun run() {
        retryHelper.resetWaitTime("queryPastPurchases")
        queryPurchases()
    }

    /**
     * Keeps the raw response code for analytics, while the message pairs the product type with the
     * readable label of that code.
     */
    class PurchaseQueryFailedException(type: String, val responseCode: Int) :
        Exception("Failed to query $type code:${BillingResponse.getByCode(responseCode).label}")
}
