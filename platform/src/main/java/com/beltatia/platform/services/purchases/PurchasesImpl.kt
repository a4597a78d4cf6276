/*
 * Adapts one store backend to the public callback-based purchases API. Each public request first
 * registers its result callback with the call router `calls`, then triggers the matching store
 * operation, and the router later answers that callback. The router's hooks also feed pending and
 * successful purchases into two emitters that back the public events. A buy passes through
 * `calls.awaitBuy`, which may refuse it; otherwise the payload for the SKU is set and
 * `PurchasesBuyRouter` runs the buy on the UI thread. Store-specific features are reached by
 * checking whether `store` is a `GoogleStore` or a `FlexionStore`, and `settings` holds the shared
 * activity supplier, identification and networking.
 */
package com.beltatia.platform.services.purchases

import android.app.Activity

import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.purchases.FlexionPurchases
import com.beltatia.platform.api.purchases.LoadedProducts
import com.beltatia.platform.api.purchases.Product
import com.beltatia.platform.api.purchases.ProductConfiguration
import com.beltatia.platform.api.purchases.Purchase
import com.beltatia.platform.api.purchases.PurchaseBuyError
import com.beltatia.platform.api.purchases.PurchaseError
import com.beltatia.platform.api.purchases.PurchaseParams
import com.beltatia.platform.api.purchases.PurchaseRestoreError
import com.beltatia.platform.api.purchases.Purchases
import com.beltatia.platform.api.purchases.StoreType
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics
import com.beltatia.platform.services.purchases.external.ExternalPurchases
import com.beltatia.platform.services.purchases.flexion.FlexionStore
import com.beltatia.platform.services.purchases.google.GoogleStore
import com.beltatia.platform.utilities.event.ReplayingEventEmitter

/**
 * Implementation of the Purchases interface.
 */
class PurchasesImpl internal constructor(
    private val store: IStore,
    private val settings: PurchasesStoreSettings,
    private val productsCache: PurchasesProductsCache,
    private val analytics: PurchasesAnalytics,
    private val isInitialized: () -> Boolean,
    private val purchasesListener: PurchasesListener,
    private val productTypes: ProductTypeRegistry,
    private val payloadBuilder: PayloadBuilder,
    private val payloadApi: PurchasePayloadApi,
    private val externalPurchases: ExternalPurchases,
    private var playerIdProvider: CustomPlayerIdProvider?,
    calls: PurchasesCallRouter,
) : Purchases {
    /**
     * Backs the pending-purchase event; it is fed only by the router's `onPendingPurchase` hook
     * and by `deliverAsPending`, and `releaseSubscribers` clears its subscribers.
     */
    private val pendingPurchaseEmitter = ReplayingEventEmitter<Purchase>()
    private val paymentEmitter = ReplayingEventEmitter<Purchase>()

    /**
     * The router's hooks are set while the object is built, so purchases the router reports reach
     * the emitters from the start.
     */
    internal val calls = calls
        .also {
            it.onPendingPurchase = { purchase -> pendingPurchaseEmitter.emit(purchase) }
            it.onPaymentOk = { purchase -> paymentEmitter.emit(purchase as Purchase) }
        }

    /**
     * The player id is passed as a lambda, so each buy reads the provider current at that moment,
     * including one set later through `setCustomPlayerIdProvider`.
     */
    internal val routing =
        PurchasesBuyRouter(
            store = store,
            productTypes = productTypes,
            externalPurchases = externalPurchases,
            purchasesListener = purchasesListener,
            payloads = payloadBuilder,
            payloadApi = payloadApi,
            playerId = { playerId },
        )

    internal fun restartInitialization() = calls.restartInitialization()

    @PlatformBindingApi
    fun updateInstance(counters: Map<String, Int>, placements: Set<String>) {
        // Analytics hears of the start of initialization before the store receives the new
        // counters and placements.
        analytics.onInitializationStarted()
        store.updateInstance(counters, placements)
    }

    @PlatformBindingApi
    fun updateInstance(counters: Map<String, Int>, placements: Set<String>, identification: Identification, networking: Networking) {
        // The new identification and networking are put into the shared settings before the plain
        // overload runs.
        settings.identification = identification
        settings.networking = networking
        updateInstance(counters, placements)
    }

    @PlatformBindingApi
    fun setCustomPlayerIdProvider(playerIdProvider: CustomPlayerIdProvider?) {
        // The provider is kept for `playerId`, and only a `GoogleStore` is also handed it
        // directly.
        this.playerIdProvider = playerIdProvider
        (store as? GoogleStore)?.setCustomPlayerIdProvider(playerIdProvider)
    }

    @PlatformBindingApi
    fun requestProducts() = store.requestProducts()

    @PlatformBindingApi
    fun requestNewProducts(newProducts: Map<String, Int>) = store.requestNewProducts(newProducts)

    /**
     * The callback is registered before the request goes out, so an answer that arrives while the
     * request is running already has a waiting callback.
     */
    override fun requestProducts(onResult: (Outcome<LoadedProducts, PurchaseError.ProductsRetrievalFailed>) -> Unit) {
        calls.awaitProducts(loadedProducts(onResult))
        requestProducts()
    }

    override fun requestProducts(products: List<ProductConfiguration>, onResult: (Outcome<LoadedProducts, PurchaseError.ProductsRetrievalFailed>) -> Unit) {
        calls.awaitProducts(loadedProducts(onResult))
        // Each configuration becomes an entry mapping its SKU to the integer value of its product
        // type; if two configurations share a SKU, `associate` keeps the last one.
        requestNewProducts(products.associate { it.sku to it.productType.value })
    }

    /**
     * On success, the result pairs the current products list with the router's list of strings; on
     * failure, the router's error string becomes the failure reason.
     */
    private fun loadedProducts(onResult: (Outcome<LoadedProducts, PurchaseError.ProductsRetrievalFailed>) -> Unit): (Outcome<List<String>, String>) -> Unit =
        { outcome ->
            onResult(
                when (outcome) {
                    is Outcome.Success -> Outcome.Success(LoadedProducts(getProductsList(), outcome.value))
                    is Outcome.Failure -> Outcome.Failure(PurchaseError.ProductsRetrievalFailed(reason = outcome.error))
                },
            )
        }

    internal fun useCurrentActivity(currentActivity: () -> Activity?) {
        settings.`setCurrentActivity$platform_release`(currentActivity)
    }

    /**
     * Only a `GoogleStore` reports a country code; every other store yields an empty string.
     */
    override fun getCountryCode(): String? =
        if (store is GoogleStore) store.countryCode else ""

    /**
     * The cache is read only while the store's list is empty and initialization has not finished;
     * once initialized, an empty store list is returned as it is.
     */
    override fun getProductsList(): List<Product> =
        store.productsList.let { if (it.isEmpty() && !isInitialized()) productsCache.readProducts() else it }

    @PlatformBindingApi
    val cachedProductsList: String?
        get() = productsCache.get()

    override fun getPaymentSucceededEvent(): Event<Purchase> = paymentEmitter.event

    override fun getPendingPurchaseSucceededEvent(): Event<Purchase> = pendingPurchaseEmitter.event

    internal fun releaseSubscribers() {
        pendingPurchaseEmitter.clearSubscribers()
        paymentEmitter.clearSubscribers()
    }

    /** Drops the event subscribers and the initializer's instance, so a later build starts afresh. */
    override fun shutdown() {
        releaseSubscribers()
        PurchasesInitializer.reset()
    }

    /**
     * Pushes a purchase into the pending-purchase event without going through the router.
     */
    internal fun deliverAsPending(purchase: Purchase) {
        pendingPurchaseEmitter.emit(purchase)
    }

    override fun onDeepLink(link: String) {
        routing.onDeepLink(link)
    }

    @PlatformBindingApi
    fun restorePurchases() {
        // Before initialization, the store is not called; analytics and the listener are told
        // instead, and the listener receives a failed restore with an empty list and
        // `NOT_INITIALIZED`.
        if (!isInitialized()) {
            Logger.warn(this, "restorePurchases was called before the products finished loading")
            analytics.onNotInitialized(RESTORE_PURCHASES_METHOD)
            purchasesListener.onPurchasesRestoreFinished(false, emptyList(), StoreErrorType.NOT_INITIALIZED)
            return
        }
        store.restorePurchases()
    }

    override fun restorePurchases(onResult: (Outcome<List<Purchase>, PurchaseRestoreError>) -> Unit) {
        // Success passes through unchanged; any failure becomes a restore error carrying the fixed
        // `RESTORE_FAILED_REASON` text.
        calls.awaitRestore { outcome ->
            onResult(
                when (outcome) {
                    is Outcome.Success -> outcome
                    is Outcome.Failure -> Outcome.Failure(outcome.error.`toRestoreError$platform_release`(RESTORE_FAILED_REASON))
                },
            )
        }
        restorePurchases()
    }

    override fun buy(params: PurchaseParams, onResult: (Outcome<Purchase, PurchaseBuyError>) -> Unit) {
        // A null refusal means the buy was accepted, and its result arrives later through
        // `onResult`.
        answerRefusal(buyForBinding(params, null, onResult), onResult)
    }

    override fun buyAndReplace(
        params: PurchaseParams,
        oldSku: String,
        onResult: (Outcome<Purchase, PurchaseBuyError>) -> Unit,
    ) {
        answerRefusal(buyForBinding(params, oldSku, onResult), onResult)
    }

    override fun buyForBinding(params: PurchaseParams, oldSku: String?, onResult: (Outcome<Purchase, PurchaseBuyError>) -> Unit): PurchaseCallRefusal? {
        // The activity supplier is called at buy time; with no foreground activity, the buy is
        // refused before any callback is registered.
        val activity = settings.`getCurrentActivity$platform_release`()() ?: return PurchaseCallRefusal.noForegroundActivity()
        return buy(
            sku = params.sku,
            activity = activity,
            purchaseLocation = params.purchaseLocation,
            oldPurchaseSku = oldSku,
            prorationMode = params.`getStoreName$platform_release`(),
            baseTransaction = params.productId,
            oldToken = params.`getCheckoutDescription$platform_release`(),
            customPlayerId = params.offerId,
            customData = params.customMetadata,
            onStraightOutcome = onResult,
        ) { outcome ->
            onResult(
                when (outcome) {
                    is Outcome.Success -> outcome
                    is Outcome.Failure -> Outcome.Failure(outcome.error.`toBuyError$platform_release`())
                },
            )
        }
    }

    /**
     * Returns null when the buy was accepted, or the refusal that stopped it from even being attempted.
     */
    @PlatformBindingApi
    fun buy(sku: String, activity: Activity, purchaseLocation: String, oldPurchaseSku: String? = null, prorationMode: String = "", baseTransaction: String? = null, oldToken: String? = null, customPlayerId: String? = null, customData: Map<String, String> = emptyMap(), onStraightOutcome: Any? = null, onBuyResult: ((Outcome<Purchase, PurchaseErrorResult>) -> Unit)? = null): PurchaseCallRefusal? {
        // `awaitBuy` either registers the callbacks for this SKU or returns a refusal; after a
        // refusal, no payload is set and no buy is scheduled.
        val refusal = calls.awaitBuy(sku, onStraightOutcome, onBuyResult)
        if (refusal != null) {
            return refusal
        }
        // The payload is set before the buy is queued; this step is skipped when `payloadBuilder`
        // is not a `PurchasesCustomPayloadStore`.
        payloads?.setForPurchase(sku, baseTransaction, customPlayerId, customData)
        // The buy only runs once the UI thread gets to it, so the null below means accepted, not
        // completed.
        settings.runOnUiThread {
            routing.buy(sku, activity, purchaseLocation, oldPurchaseSku, prorationMode, baseTransaction, oldToken)
        }
        return null
    }

    @PlatformBindingApi
    fun finishTransaction(purchaseToken: String, consume: Boolean) {
        store.finishTransaction(purchaseToken, consume)
    }

    /**
     * Yields an empty string when there is no provider or when it returns null.
     */
    internal val playerId: String get() = playerIdProvider?.onCustomPlayerIdRequested().orEmpty()

    val storeUrl: String
        get() = if (store is FlexionStore) store.storeUrl else ""

    override fun setDefaultCustomMetadata(metadata: Map<String, String>?) {
        payloads?.setDefault(metadata.orEmpty())
    }

    /**
     * Only a Flexion store is told apart; Google and any other store count as native.
     */
    internal val storeType: StoreType
        get() = when (store) {
            is FlexionStore -> StoreType.FLEXION
            else -> StoreType.NATIVE
        }

    /**
     * Built at the first `getFlexion` call and reused afterwards; it is null for any store that is
     * not a `FlexionStore`.
     */
    private val flexionPurchases: FlexionPurchases? by lazy {
        if (store is FlexionStore) {
            FlexionPurchasesImpl(this)
        } else {
            null
        }
    }

    override fun getFlexion(): FlexionPurchases? = flexionPurchases

    /**
     * Hands the token to the router, which owns the bookkeeping for waiting buys.
     */
    internal fun abandonBuy(token: Any) {
        calls.abandonBuy(token)
    }

    /**
     * Null when the payload builder is not a `PurchasesCustomPayloadStore`, which turns the
     * payload calls in this class into no-ops.
     */
    internal val payloads: PurchasesCustomPayloadStore? get() = payloadBuilder as? PurchasesCustomPayloadStore

    companion object {
        private const val IGNORED_BUY_WARNING = "There is already a purchase in progress, this call to the Buy method is going to be ignored."
        private const val RESTORE_FAILED_REASON = "Failed to restore purchases"
        private const val RESTORE_PURCHASES_METHOD = "RestorePurchases"
    }

    /**
     * A null refusal does nothing; a `PURCHASE_IN_PROGRESS` refusal is only logged and the caller
     * gets no answer; any other refusal is reported as a failure.
     */
    private fun answerRefusal(refusal: PurchaseCallRefusal?, onResult: (Outcome<Purchase, PurchaseBuyError>) -> Unit) {
        refusal ?: return
        if (refusal.code == "PURCHASE_IN_PROGRESS") {
            Logger.warn(this, IGNORED_BUY_WARNING)
            return
        }
        onResult(Outcome.Failure(refusal.toBuyError()))
    }
}
