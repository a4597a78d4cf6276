/*
 * Implements the IStore contract on Google Play's BillingClient. It connects when constructed,
 * reads the billing config, loads product details and then queries existing purchases for
 * purchasesHandler. Any work that needs a ready client goes through executeWhenInitialized: it
 * runs on the single-thread executor, or waits in pendingOperations until onBillingSetupFinished
 * reports OK. Purchase and subscription requests first make sure products are loaded, then record
 * analytics, telemetry and a local payload, store the request in purchaseUpdated and launch the
 * billing flow. A failed product load is retried without limit through retryHelper.
 */
package com.beltatia.platform.services.purchases.legacy.google

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.purchases.LocalPayloadManager
import com.beltatia.platform.services.purchases.PayloadBuilder
import com.beltatia.platform.services.purchases.PurchaseRequestInfo
import com.beltatia.platform.services.purchases.google.BillingResponse
import com.beltatia.platform.services.purchases.google.ProductNotAvailableException
import com.beltatia.platform.services.purchases.google.RetryHelper
import com.beltatia.platform.services.purchases.google.UnfinishedTransactionsManager
import com.beltatia.platform.services.purchases.legacy.CustomPlayerIdProvider
import com.beltatia.platform.services.purchases.legacy.IStore
import com.beltatia.platform.services.purchases.legacy.ProductInfo
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType
import com.beltatia.platform.services.purchases.legacy.PurchasesListener
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.legacy.google.consumer.PurchaseConsumer
import com.beltatia.platform.services.purchases.legacy.google.products.GoogleProductsManager
import com.beltatia.platform.services.purchases.legacy.google.verifier.ReceiptVerifier
import com.beltatia.platform.services.purchases.legacy.telemetry.PurchasesTelemetry

import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@Suppress("TooManyFunctions", "LongParameterList")
class GoogleStore(
    private val billingClient: BillingClient,
    private var skuList: Set<String>,
    private val purchasesAnalytics: PurchasesAnalytics,
    private val purchasesListener: PurchasesListener,
    private val purchaseUpdated: PurchaseUpdatedListener,
    private val purchasesHandler: PurchasesHandler,
    private val validator: ReceiptVerifier,
    private val purchasedProductsManager: PurchasedProductsManager,
    private val retryHelper: RetryHelper,
    private val productsManager: GoogleProductsManager,
    private val purchaseConsumer: PurchaseConsumer,
    private val unfinishedTransactionsManager: UnfinishedTransactionsManager,
    private val payloadBuilder: PayloadBuilder,
    private val purchasesTelemetry: PurchasesTelemetry,
    private val localPayloadManager: LocalPayloadManager,
    private val executor: Executor = Executors.newSingleThreadExecutor()
) : IStore {

    /**
     * Pending work is keyed by operation name, so a second call with the same key before
     * connection replaces the first one, including its completion callback. The linked map keeps
     * insertion order, which becomes the order the work is dispatched on connection.
     */
    private val pendingOperations = linkedMapOf<String, Runnable>()
    /**
     * Starts empty and is set from the first loaded product. queryPurchases passes the value it
     * has at call time into PurchaseQuery, so a query built before any product load does not see a
     * currency.
     */
    private var currencyCode = ""
    /**
     * Written only by loadBillingConfig when the config call succeeds. Otherwise it keeps its
     * initial value.
     */
    var countryCode = ""
        private set

    /**
     * onConnected runs only on an OK setup result. If setup fails or billing is unavailable,
     * neither the billing config nor the initial product and purchase load runs here.
     */
    init {
        startConnection {
            loadBillingConfig()
            loadInitialSetup()
        }
    }

    override fun requestProducts() {
        startProductsListUpdate()
    }

    override fun updateInstance(
        skuList: Set<String>,
        consumableSkus: Set<String>,
        enabledServices: Set<String>
    ) {
        // Replaces the SKU and consumable sets instead of merging them, then reloads products and
        // purchases for the new set.
        this.skuList = skuList
        purchaseConsumer.consumableSkus = consumableSkus
        validator.`setEnabledServices$platform_release`(enabledServices)
        purchasesTelemetry.setupTelemetry()
        loadInitialSetup()
    }

    override fun requestNewProducts(newSkus: Set<String>, consumableSkus: Set<String>) {
        // Set union drops duplicates. loadInitialSetup then re-queries every SKU in the merged
        // list, not only the new ones.
        skuList = skuList + newSkus
        purchaseConsumer.consumableSkus = purchaseConsumer.consumableSkus + consumableSkus
        loadInitialSetup()
    }

    override fun finishTransaction(sku: String, isRestore: Boolean) {
        Logger.log(this, "Finishing transaction for $sku")
        // If purchasedProductsManager has no purchase stored for this SKU, nothing is consumed and
        // nothing is reported.
        getPurchase(sku)?.let { purchase ->
            purchaseConsumer.consumeProduct(purchase) {
                // This runs inside the consume callback, so the unfinished-transaction record is
                // cleared only through consumeProduct.
                unfinishedTransactionsManager.removeUnfinishedTransaction(sku)
                // Success analytics and payload deletion are skipped for purchases the handler
                // already processed. During a restore they also need a consumable SKU: a restored
                // non-consumable is skipped, while a normal finish proceeds whenever the purchase
                // is new.
                if (purchase.id !in purchasesHandler.alreadyProcessedPurchases && isRestore.let {
                    if (it) {
                        sku in purchaseConsumer.consumableSkus
                    } else {
                        true
                    }
                } ) {
                    localPayloadManager.deletePayload(purchase.orderId, purchase.sku)
                    purchasesAnalytics.onPurchaseSucceeded(sku)
                }
            }
        }
    }

    fun setCustomPlayerIdProvider(provider: CustomPlayerIdProvider?) {
        // Passed straight to the validator. A null provider is forwarded as is.
        validator.setCustomPlayerIdProvider(provider)
    }

    override fun getProductsList(): List<ProductInfo> {
        return productsManager.getProductInfoList()
    }

    override fun requestPurchase(sku: String, activity: Activity, placement: String) {
        // When products are already loaded, this runs synchronously on the caller's thread.
        // Otherwise it runs later, from the product-update completion.
        executeWhenProductsLoaded(Runnable {
            Logger.log(this, "Requesting purchase; sku=$sku")
            try {
                setupPurchase(sku, placement)
            } catch (e: ProductNotAvailableException) {
                // setupPurchase has already reported the missing product to analytics and the
                // listener before throwing, so the request simply ends here.
                return@Runnable
            }
            val params = BillingFlowParams.newBuilder()
            productsManager.setDetails(params, sku)
            launchBillingFlow(sku, activity, params)
        })
    }

    override fun requestSubscription(
        sku: String,
        activity: Activity,
        placement: String,
        oldSku: String?
    ) {
        executeWhenProductsLoaded(Runnable {
            Logger.log(this, "Requesting subscription; sku=$sku")
            try {
                setupPurchase(sku, placement, isSubscription = true)
            } catch (e: ProductNotAvailableException) {
                return@Runnable
            }
            val params = BillingFlowParams.newBuilder()
            productsManager.setDetails(params, sku)

            // Upgrade parameters are added only when a stored purchase for oldSku has a non-empty
            // token. Otherwise this is launched as a plain new subscription.
            getPurchase(oldSku.orEmpty())?.token?.takeIf { it.isNotEmpty() }?.let { token ->
                productsManager.setUpdateParams(params, token)
            }

            launchBillingFlow(sku, activity, params)
        })
    }

    override fun restorePurchases() {
        // Calls made before connection share the key "restorePurchases", so repeated restores
        // collapse into one parked operation.
        executeWhenInitialized("restorePurchases") {
            purchasesAnalytics.onRestoreRequested()
            Logger.log(this, "Restoring purchases")
            // The validator's stored purchases are cleared before the query, so the restore result
            // rebuilds them from what Google returns.
            validator.removeAllPurchases()
            queryPurchases(isRestoringPurchases = true) {
                purchasesHandler.processPurchases(it, true)
            }
        }
    }

    @Throws(ProductNotAvailableException::class)
    private fun setupPurchase(
        sku: String,
        placement: String,
        isSubscription: Boolean = false
    ) {
        // Analytics, telemetry and the saved payload below are recorded before the null check. A
        // SKU that is not loaded therefore still logs a started purchase and keeps a saved
        // payload.
        val product = getProduct(sku)
        val productId = getGameProductId(sku)

        purchasesAnalytics.onPurchaseStarted(
            sku,
            placement,
            "GOOGLE".lowercase(Locale.ROOT),
            productId
        )
        purchasesTelemetry.preparePurchaseFlowMetric(sku)
        localPayloadManager.savePayloadBySku(sku)

        if (product == null) {
            // Resets the product-load retry wait before signalling the error, so the next load
            // attempt is not delayed by earlier backoff.
            retryHelper.resetWaitTime("requestProductsData")
            sendProductNotFoundEvent(sku)
            throw ProductNotAvailableException()
        }
        // The request info and game product id are stored only when the product exists. A failed
        // setup leaves the previous values in place.
        purchaseUpdated.currentProduct = PurchaseRequestInfo(sku, isSubscription)
        purchaseUpdated.gameProductId = productId
    }

    private fun executeWhenInitialized(
        key: String,
        operation: Runnable
    ) {
        if (isBillingAvailable()) {
            // If the client is ready, the operation is queued on the executor and the caller does
            // not wait for it.
            executor.execute(operation)
        } else {
            pendingOperations[key] = operation
        }
    }

    private fun executeWhenProductsLoaded(operation: Runnable) {
        // When products are missing or the client is not ready, a product update is started and
        // the operation is chained to its completion. It then runs on whatever thread delivers
        // that completion.
        if (productsManager.isEmpty || !isBillingAvailable()) {
            startProductsListUpdate { operation.run() }
        } else {
            operation.run()
        }
    }

    private fun getProduct(sku: String): ProductInfo? {
        Logger.log(this, "Retrieving product; sku=$sku")
        return productsManager.getProductInfo(sku)
    }

    /**
     * With no argument, the payload is looked up under "default"; queryPurchases uses this. The
     * result is null when the payload or that key is absent.
     */
    private fun getGameProductId(orderId: String = "default"): String? {
        return payloadBuilder.onPayloadRequested(orderId)
            ?.get("__wildlife_platform_productid")
    }

    private fun getPurchase(orderId: String): GooglePurchase? {
        return purchasedProductsManager.getPurchase(orderId)
    }

    @Suppress("MagicNumber")
    private fun startConnection(onConnected: () -> Unit = {}) {
        // Only OK and BILLING_UNAVAILABLE are acted on. Other result codes are only logged.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                val resultCode = result.responseCode
                Logger.log(
                    this@GoogleStore,
                    "onBillingSetupFinished resultCode: ${BillingResponse.getByCode(resultCode).label}"
                )
                when (resultCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        retryHelper.resetWaitTime("requestProductsData")
                        // Parked work is dispatched in insertion order before the map is cleared,
                        // and only then does onConnected run. Anything onConnected starts
                        // therefore lines up behind the parked work on the executor.
                        pendingOperations.forEach { executor.execute(it.value) }
                        pendingOperations.clear()
                        onConnected.invoke()
                    }

                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                        purchasesListener.onPurchasesDisabled(result.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect is only logged here. The store does not try to reconnect itself.
                Logger.log(this@GoogleStore, "onBillingServiceDisconnected")
            }
        })
    }

    private fun isBillingAvailable(): Boolean {
        return billingClient.isReady
    }

    private fun loadBillingConfig() {
        // The config is requested only on a ready client. The country code falls back to empty
        // when the config object is null.
        if (isBillingAvailable()) {
            val params = GetBillingConfigParams.newBuilder().build()
            billingClient.getBillingConfigAsync(params) { result, billingConfig ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    countryCode = billingConfig?.countryCode.orEmpty()
                    Logger.log(this, "Google Play Store country code: $countryCode")
                } else {
                    Logger.warn(this, "Failed to get billing config: ${result.debugMessage}")
                }
            }
        }
    }

    private fun loadInitialSetup() {
        // Products are loaded first so that the currency code and product info already exist when
        // PurchaseQuery processes the owned purchases.
        startProductsListUpdate {
            queryPurchases(isRestoringPurchases = false) {
                purchasesHandler.processPurchases(it, false)
            }
        }
    }

    private fun startProductsListUpdate(onComplete: () -> Unit = {}) {
        executeWhenInitialized("updateProducts", Runnable {
            // With an empty SKU list, nothing is queried and onComplete is never called, so work
            // chained through executeWhenProductsLoaded does not run.
            if (skuList.isNotEmpty()) {
                purchasesTelemetry.prepareLoadProductMetric()
                productsManager.queryProductDetails(
                    billingClient,
                    BillingClient.ProductType.SUBS,
                    skuList.toList()
                ) { result, subs, nonFetchedSubs ->
                    Logger.log(
                        this,
                        "onProductDetailsResponse(SUBS) resultCode: ${BillingResponse.getByCode(result.responseCode).label}"
                    )
                    if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                        // A subscription-query failure passes 0 fetched subscriptions, so
                        // telemetry counts every SKU as not loaded.
                        handleProductsListUpdateError(result, 0, onComplete)
                        return@queryProductDetails
                    }

                    productsManager.queryProductDetails(
                        billingClient, BillingClient.ProductType.INAPP, skuList.toList()
                    ) { responseCode, inapp, nonFetchedInapp ->
                        Logger.log(
                            this,
                            "onProductDetailsResponse(INAPP) response code: ${BillingResponse.getByCode(responseCode.responseCode).label}"
                        )
                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                            retryHelper.resetWaitTime("requestProductsData")
                            // Both queries use the full SKU list. The not-fetched lists from both
                            // responses are combined, and distinct() removes names that appear in
                            // both.
                            val all = subs + inapp
                            val nonFetched = (nonFetchedInapp + nonFetchedSubs).distinct().toList()
                            Logger.log(this, "Adding products, totalling ${all.size} products")
                            if (nonFetched.isNotEmpty()) {
                                Logger.log(this, "Unfetched products: $nonFetched")
                            }
                            productsManager.addProducts(all)
                            purchasesTelemetry.sendLoadProductSuccessMetric(nonFetched.size)
                            // The store currency is taken from the first entry of the product
                            // list. It is left unchanged when the list is empty.
                            getProductsList().firstOrNull()
                                ?.let { setCurrencyCode(it.currencyCode) }
                            purchasesListener.onProductsUpdateFinished(nonFetched)
                            onComplete()
                        } else {
                            // Passes how many subscriptions were fetched. For example, with 10
                            // SKUs and 3 subscriptions fetched, an INAPP failure reports 7
                            // products not loaded.
                            handleProductsListUpdateError(responseCode, subs.size, onComplete)
                        }
                    }
                }
            }
        })
    }

    private fun handleProductsListUpdateError(
        responseCode: BillingResult,
        subsSize: Int,
        onComplete: () -> Unit
    ) {
        // The listener hears about every failed attempt, including each retry that fails.
        purchasesListener.onProductsUpdateFailed("Google SDK failed with code ${responseCode.responseCode}")
        val message = "${responseCode.responseCode} ${responseCode.debugMessage}"
        purchasesTelemetry.sendLoadProductErrorMetric(message, skuList.size - subsSize)
        purchasesTelemetry.increaseLoadProductMetricRetries()
        // The retry reruns both queries with the same onComplete, so a purchase waiting on
        // products runs once a retry succeeds.
        retryHelper.retryInfinitely("requestProductsData") {
            startProductsListUpdate(onComplete)
        }
    }

    private fun queryPurchases(
        isRestoringPurchases: Boolean,
        onPurchasesReceived: (List<GooglePurchase>) -> Unit
    ) {
        // PurchaseQuery captures currencyCode and the default game product id when it is built,
        // not when it runs. The initial query and the restore query share the key
        // "queryPurchases", so while disconnected one replaces the other.
        executeWhenInitialized(
            key = "queryPurchases",
            operation = PurchaseQuery(
                billingClient,
                purchasesAnalytics,
                onPurchasesReceived,
                currencyCode,
                getGameProductId(),
                retryHelper,
                purchasedProductsManager,
                isRestoringPurchases,
                purchasesTelemetry
            )
        )
    }

    private fun launchBillingFlow(
        sku: String,
        activity: Activity,
        params: BillingFlowParams.Builder
    ) {
        Logger.log(this, "Google billing launching purchase")
        // Only a synchronous launch failure is reported here. An OK result means the flow started,
        // and its outcome is delivered elsewhere.
        val result = billingClient.launchBillingFlow(activity, params.build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchasesAnalytics.onPaymentFailed(sku, result.responseCode, result.debugMessage)
            purchasesListener.onPurchaseError(
                PurchaseErrorResult(
                    sku,
                    PurchaseErrorType.FAILED,
                    "Google SDK Failed with code ${result.responseCode}"
                )
            )
        }
    }

    private fun sendProductNotFoundEvent(sku: String) {
        // Reported as PRODUCT_NOT_LOADED so the listener can tell a missing product apart from a
        // failed billing flow.
        purchasesAnalytics.onProductNotLoaded(sku)
        purchasesListener.onPurchaseError(
            PurchaseErrorResult(
                sku,
                PurchaseErrorType.PRODUCT_NOT_LOADED,
                "Product $sku not found"
            )
        )
    }

    private fun setCurrencyCode(currencyCode: String) {
        // One copy is kept here for later PurchaseQuery instances, and another goes to
        // purchaseUpdated for purchase updates.
        this.currencyCode = currencyCode
        purchaseUpdated.currencyCode = currencyCode
    }
}
