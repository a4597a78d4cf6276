/*
 * Implements the store interface on top of the Play Billing client. At construction it connects,
 * then loads the billing config (country code), the product details and the purchases already
 * owned. Any work that needs a ready client goes through executeWhenInitialized: it either runs on
 * the executor now or is parked in pendingOperations by task key until setup succeeds. Product
 * loading queries subscription details first and then in-app details, merges them into
 * productsManager, and retries indefinitely on error. Purchase requests make sure products are
 * loaded, record analytics and the payload, mark the current product on purchaseUpdated, and then
 * launch the billing flow.
 */
package com.beltatia.platform.services.purchases.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.purchases.Product
import com.beltatia.platform.services.purchases.CustomPlayerIdProvider
import com.beltatia.platform.services.purchases.IStore
import com.beltatia.platform.services.purchases.LocalPayloadManager
import com.beltatia.platform.services.purchases.PayloadBuilder
import com.beltatia.platform.services.purchases.ProductTypeRegistry
import com.beltatia.platform.services.purchases.PurchaseErrorResult
import com.beltatia.platform.services.purchases.PurchaseRequestInfo
import com.beltatia.platform.services.purchases.PurchasesListener
import com.beltatia.platform.services.purchases.StoreErrorType
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.google.consumer.PurchaseConsumer
import com.beltatia.platform.services.purchases.google.products.GoogleProductsManager
import com.beltatia.platform.services.purchases.google.verifier.ReceiptVerifier
import com.beltatia.platform.services.purchases.telemetry.PurchasesTelemetry
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The default executor is single-threaded, so queued tasks run one at a time in the order they
 * were submitted.
 */
internal class GoogleStore(
    private val billingClient: BillingClient,
    private val productTypes: ProductTypeRegistry,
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
    private val executor: Executor = Executors.newSingleThreadExecutor(),
) : IStore {
    /**
     * Stays empty until getBillingConfigAsync returns OK. It also stays empty when that call fails
     * or returns a null config. Only loadBillingConfig writes it.
     */
    var countryCode = ""
        private set
    /**
     * Re-read from the registry on every access, so SKUs added by requestNewProducts or
     * updateInstance are picked up by the next query. The SUBS query and the INAPP query each read
     * it separately.
     */
    private val skuList: Set<String>
        get() = productTypes.getSkus()
    /**
     * Comes from the first loaded product. PurchaseQuery captures it when the query is built, so a
     * query built before any product loads gets the empty string.
     */
    private var currencyCode: String = ""
    /**
     * Keyed by task name, so a later task with the same key replaces an earlier one. If
     * requestProducts and loadInitialSetup both queue "updateProducts" before connecting, only the
     * later runnable and its callback run. The map keeps insertion order, and replacing a value
     * does not move the key.
     */
    private val pendingOperations = mutableMapOf<String, Runnable>()

    init {
        // Config and initial setup run only after setup finishes with OK. Other response codes
        // leave them unrun.
        startConnection {
            loadBillingConfig()
            loadInitialSetup()
        }
    }

    /**
     * Purchases are queried only from the success callback of the product update, so they are
     * processed after the products exist. The false flag marks this as a normal load, not a
     * restore.
     */
    private fun loadInitialSetup() {
        startProductsListUpdate {
            queryPurchases(shouldRetry = false) { purchasesList ->
                purchasesHandler.processPurchases(purchasesList, false)
            }
        }
    }

    private fun startConnection(onConnected: () -> Unit = {}) {
        // A disconnect is only logged here. Tasks submitted while the client is not ready keep
        // collecting in pendingOperations.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Logger.log(this@GoogleStore, "onBillingServiceDisconnected")
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                Logger.log(this@GoogleStore, "onBillingSetupFinished resultCode: ${BillingResponse.getByCode(result.responseCode).label}")

                // Any response code other than OK or BILLING_UNAVAILABLE is only logged.
                when(result.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        retryHelper.resetWaitTime("requestProductsData")
                        // Parked tasks are submitted before onConnected. On the single-threaded
                        // executor they therefore run ahead of the initial product update.
                        pendingOperations.forEach { (_, runnable) -> executor.execute(runnable) }
                        // Cleared after submission so that no task is submitted twice.
                        pendingOperations.clear()
                        onConnected()
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        purchasesListener.onPurchasesDisabled(result.debugMessage)
                    }
                }
            }
        })
    }

    private fun loadBillingConfig() {
        if (isBillingAvailable()) {
            val params = GetBillingConfigParams.newBuilder().build()
            billingClient.getBillingConfigAsync(params) { result, config ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // A null config gives an empty country code.
                    countryCode = config?.countryCode.orEmpty()
                    Logger.log(this, "Google Play Store country code: $countryCode")
                } else {
                    Logger.warn(this, "Failed to get billing config: ${result.debugMessage}")
                }
            }
        }
    }

    /**
     * The "queryPurchases" key means a query parked before connection is replaced by the latest
     * one. For example, a restore's processPurchases(true) callback overrides an earlier
     * initial-load callback.
     */
    private fun queryPurchases(shouldRetry: Boolean, callback: (List<GooglePurchase>) -> Unit) {
        executeWhenInitialized(
            "queryPurchases",
            PurchaseQuery(
                billingClient,
                purchasesAnalytics,
                callback,
                currencyCode,
                getGameProductId(),
                retryHelper,
                purchasedProductsManager,
                shouldRetry,
                purchasesTelemetry
            )
        )
    }

    override fun getProductsList(): List<Product> =
        productsManager.getProductInfoList()

    /**
     * Adds to the existing SKUs rather than replacing them. It then refreshes the consumable set
     * before rerunning setup, so a consume that follows sees the new SKUs.
     */
    override fun requestNewProducts(skuSet: Map<String, Int>) {
        productTypes.putAll(skuSet)
        purchaseConsumer.consumableSkus = productTypes.getConsumables()
        loadInitialSetup()
    }

    override fun requestProducts() {
        startProductsListUpdate()
    }

    /**
     * Both queries use the same SKU list. Products are added only when both queries return OK. If
     * the SKU set is empty, the task does nothing, so onProductsRequested is not invoked.
     */
    private fun startProductsListUpdate(onProductsRequested: () -> Unit = {}) {
        executeWhenInitialized("updateProducts") {
            if (skuList.isNotEmpty()) {
                // Opens the load metric. It is closed by either the success metric or the error
                // metric below.
                purchasesTelemetry.prepareLoadProductMetric()

                productsManager.queryProductDetails(
                    billingClient,
                    BillingClient.ProductType.SUBS,
                    skuList.toList()
                ) { subsResult, subsDetails, subsUnfetched ->
                    Logger.log(
                        this,
                        "onProductDetailsResponse(SUBS) resultCode: ${BillingResponse.getByCode(subsResult.responseCode).label}"
                    )

                    when (subsResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            productsManager.queryProductDetails(
                                billingClient,
                                BillingClient.ProductType.INAPP,
                                skuList.toList()
                            ) { inAppResult, inAppDetails, inAppUnfetched ->
                                Logger.log(
                                    this,
                                    "onProductDetailsResponse(INAPP) response code: ${BillingResponse.getByCode(inAppResult.responseCode).label}"
                                )

                                with(inAppResult) {
                                    when (responseCode) {
                                        BillingClient.BillingResponseCode.OK -> {
                                            retryHelper.resetWaitTime("requestProductsData")
                                            // Subscription details come first in the merged list.
                                            val productDetailsList = subsDetails + inAppDetails
                                            // Deduplicated across both queries. For example, ["a"]
                                            // from INAPP and ["a","b"] from SUBS give ["a","b"].
                                            val unfetchedSKUs = (inAppUnfetched + subsUnfetched).toSet().toList()
                                            Logger.log(
                                                this@GoogleStore,
                                                "Adding products, totalling ${productDetailsList.size} products"
                                            )
                                            if (unfetchedSKUs.isNotEmpty()) {
                                                Logger.log(this@GoogleStore, "Unfetched products: $unfetchedSKUs")
                                            }
                                            productsManager.addProducts(productDetailsList)
                                            purchasesTelemetry.sendLoadProductSuccessMetric(unfetchedSKUs.size)

                                            // When the manager holds no products, the currency
                                            // code keeps its previous value.
                                            productsManager.getProductInfoList().firstOrNull()?.let { product ->
                                                setCurrencyCode(product.currencyCode)
                                            }
                                            // The listener hears of the update before the callback
                                            // runs. The callback may be a deferred purchase or a
                                            // purchase query.
                                            purchasesListener.onProductsUpdateFinished(unfetchedSKUs)
                                            onProductsRequested()
                                        }
                                        else -> handleProductsListUpdateError(this, subsDetails.size, onProductsRequested)
                                    }
                                }
                            }
                        }
                        else -> handleProductsListUpdateError(subsResult, 0, onProductsRequested)
                    }
                }
            }
        }
    }

    /**
     * Despite its parameter name, this also receives the INAPP result. The retry reuses the same
     * callback, so a deferred purchase or purchase query still runs after a later success. The
     * success path resets the wait for this retry key.
     */
    private fun handleProductsListUpdateError(subsResult: BillingResult, existingProductsCount: Int, onProductsRequested: () -> Unit) {
        purchasesListener.onProductsUpdateFailed("Google SDK failed with code ${subsResult.responseCode}")
        val errorDetailsString = "${subsResult.responseCode} ${subsResult.debugMessage}"
        purchasesTelemetry.sendLoadProductErrorMetric(errorDetailsString, skuList.size - existingProductsCount)
        purchasesTelemetry.increaseLoadProductMetricRetries()
        retryHelper.retryInfinitely("requestProductsData") { startProductsListUpdate(onProductsRequested) }
    }

    /**
     * When products are loaded and the client is ready, this runs on the caller's thread.
     * Otherwise it runs inside the product-update callback.
     */
    override fun requestPurchase(sku: String, activity: Activity, accountId: String) {
        executeWhenProductsLoaded {
            Logger.log(this, "Requesting purchase; sku=$sku")
            try {
                setupPurchase(sku, accountId, isSub = false)
            } catch (e: ProductNotAvailableException) {
                // setupPurchase has already reported the missing product, so the flow simply stops
                // here.
                return@executeWhenProductsLoaded
            }

            val paramsBuilder = BillingFlowParams.newBuilder()
            productsManager.setDetails(paramsBuilder, sku)
            launchBillingFlow(sku, activity, paramsBuilder)
        }
    }

    /**
     * Runs in the same order as requestPurchase, with the subscription flag set in setupPurchase.
     */
    override fun requestSubscription(sku: String, activity: Activity, accountId: String, oldProductId: String?) {
        executeWhenProductsLoaded {
            Logger.log(this, "Requesting subscription; sku=$sku")
            try {
                setupPurchase(sku, accountId, isSub = true)
            } catch (e: ProductNotAvailableException) {
                return@executeWhenProductsLoaded
            }

            val paramsBuilder = BillingFlowParams.newBuilder()
            productsManager.setDetails(paramsBuilder, sku)
            // A null oldProductId becomes the empty string before the lookup.
            val oldPurchase = getPurchase(oldProductId.orEmpty())
            // Only a stored purchase with a non-empty token passes that token to setUpdateParams.
            // Otherwise the flow is launched without update params.
            oldPurchase?.token
                ?.takeIf { it.isNotEmpty() }
                ?.let { productsManager.setUpdateParams(paramsBuilder, it) }
            launchBillingFlow(sku, activity, paramsBuilder)
        }
    }

    override fun restorePurchases() {
        executeWhenInitialized("restorePurchases") {
            purchasesAnalytics.onRestoreRequested()
            Logger.log(this, "Restoring purchases")

            // Clears the validator's stored purchases before the re-query, so only purchases
            // returned now are re-validated.
            validator.removeAllPurchases()
            queryPurchases(shouldRetry = true) { purchasesList ->
                purchasesHandler.processPurchases(purchasesList, true)
            }
        }
    }

    /** Consumes the purchase of the sku. Success is only reported for purchases not yet processed, and on restore only for consumable skus. */
    override fun finishTransaction(sku: String, isRestore: Boolean) {
        Logger.log(this, "Finishing transaction for $sku")
        // When no purchase is stored for the sku, nothing happens: no consume, and the unfinished
        // transaction is not removed.
        val purchase = getPurchase(sku)

        purchase?.let {
            purchaseConsumer.consumeProduct(it) {
                // Removal happens before the reporting checks, so it happens on every completed
                // consume. For example, restoring a non-consumable removes the transaction but
                // keeps its payload and sends no success event.
                unfinishedTransactionsManager.removeUnfinishedTransaction(sku)
                if (purchasesHandler.alreadyProcessedPurchases.contains(it.id)) return@consumeProduct
                if (isRestore && !purchaseConsumer.consumableSkus.contains(sku)) return@consumeProduct

                localPayloadManager.deletePayload(it.orderId, it.sku)
                purchasesAnalytics.onPurchaseSucceeded(sku)
            }
        }
    }

    /**
     * Returns null when the manager has no details for the sku.
     */
    private fun getProduct(sku: String): Product? {
        Logger.log(this, "Retrieving product; sku=$sku")
        return productsManager.getProductInfo(sku)
    }

    private fun getPurchase(sku: String): GooglePurchase? =
        purchasedProductsManager.getPurchase(sku)

    private fun isBillingAvailable(): Boolean =
        billingClient.isReady

    private fun executeWhenProductsLoaded(run: Runnable) {
        // A refresh is also triggered when the client is not ready. In that case the refresh is
        // parked under "updateProducts", so the task runs only after reconnecting and a successful
        // load.
        if (productsManager.isEmpty() || !isBillingAvailable()) {
            startProductsListUpdate { run.run() }
        } else {
            run.run()
        }
    }

    /**
     * The task key matters only when parking, because it decides which parked task replaces which.
     */
    private fun executeWhenInitialized(taskKey: String, run: Runnable) {
        if (isBillingAvailable()) {
            executor.execute(run)
        } else {
            pendingOperations[taskKey] = run
        }
    }

    /**
     * Keeps purchaseUpdated's currency in step with this store's copy.
     */
    private fun setCurrencyCode(currencyCode: String) {
        this.currencyCode = currencyCode
        purchaseUpdated.currencyCode = currencyCode
    }

    /**
     * Returns null when the builder returns no map or the map lacks that entry. setupPurchase
     * passes the sku as the tag.
     */
    private fun getGameProductId(payloadTag: String = "default"): String? =
        payloadBuilder.onPayloadRequested(payloadTag)?.get("__wildlife_platform_productid")

    private fun launchBillingFlow(sku: String, activity: Activity, paramsBuilder: BillingFlowParams.Builder) {
        Logger.log(this, "Google billing launching purchase")
        // Only the immediate result of launching the flow is checked here. The purchase outcome is
        // not handled in this method.
        val paymentResult = billingClient.launchBillingFlow(activity, paramsBuilder.build())
        if (paymentResult.responseCode != BillingClient.BillingResponseCode.OK) {
            purchasesAnalytics.onPaymentFailed(sku, paymentResult.responseCode, paymentResult.debugMessage)
            purchasesListener.onPurchaseError(
                PurchaseErrorResult(sku, StoreErrorType.FAILED, "Google SDK Failed with code ${paymentResult.responseCode}")
            )
        }
    }

    private fun sendProductNotFoundEvent(sku: String) {
        purchasesAnalytics.onProductNotLoaded(sku)
        purchasesListener.onPurchaseError(PurchaseErrorResult(sku, StoreErrorType.PRODUCT_NOT_LOADED, "Product $sku not found"))
    }

    private fun setupPurchase(sku: String, accountId: String, isSub: Boolean) {
        val productInfo = getProduct(sku)
        val gameProductId = getGameProductId(sku)

        // Locale.ROOT keeps the lowercase result the same under every device locale.
        purchasesAnalytics.onPurchaseStarted(sku, accountId, "GOOGLE".lowercase(Locale.ROOT), gameProductId)
        purchasesTelemetry.preparePurchaseFlowMetric(sku)
        // Analytics and the payload are recorded before the product check. A missing product
        // therefore still logs a started purchase, followed by a not-loaded event.
        localPayloadManager.savePayloadBySku(sku)

        // Handle cases where no product has been retrieved
        if (productInfo == null) {
            // Restarts the wait for the products retry key after a failed lookup.
            retryHelper.resetWaitTime("requestProductsData")
            sendProductNotFoundEvent(sku)
            throw ProductNotAvailableException()
        }

        // Records the sku and purchase type on purchaseUpdated, together with the game product id
        // below.
        purchaseUpdated.currentProduct = PurchaseRequestInfo(sku, isSub)
        purchaseUpdated.gameProductId = gameProductId
    }

    fun setCustomPlayerIdProvider(provider: CustomPlayerIdProvider?) {
        // The provider, including null, is passed straight to the validator.
        validator.setCustomPlayerIdProvider(provider)
    }

    override fun updateInstance(skuSet: Map<String, Int>, enabledServices: Set<String>) {
        // Unlike requestNewProducts, this replaces the whole SKU set. The consumables, enabled
        // services and full setup then follow from the new set.
        productTypes.replaceAll(skuSet)

        purchaseConsumer.consumableSkus = productTypes.getConsumables()
        validator.setEnabledServices(enabledServices)

        loadInitialSetup()
    }
}
