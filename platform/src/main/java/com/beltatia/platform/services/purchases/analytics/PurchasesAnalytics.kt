/*
 * Records each stage of the purchase stack as an analytics event and attaches the data gathered so
 * far for that flow. The buy-flow map is read from the preferences at construction and written
 * back after each change, keyed by SKU. An entry is created by the first start, payment or consume
 * call for a SKU. It is cleared on success or on a failure that is not pending. Receipt-validation
 * calls fill purchase details into the existing entry before sending. Init and restore data are
 * single objects that are replaced when a new init or restore starts, and switchToAlreadyOwnedFlow
 * can seed the restore data from a buy entry.
 */
package com.beltatia.platform.services.purchases.analytics

import android.content.SharedPreferences
import com.beltatia.platform.api.purchases.Purchase
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform.services.purchases.ProductsRetriever
import com.beltatia.platform.services.purchases.StoreErrorType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * Tracks the initialization, purchase and restore flows of the store stack for analytics, as the
 * legacy stack's PurchasesAnalytics does. Buy-flow data is kept per SKU in the preferences, so it
 * survives a restart; init and restore data live in memory. Event names are "purchases:" plus a
 * stage prefix plus a name.
 */
class PurchasesAnalytics(
    private val sharedPreferences: SharedPreferences,
    private val analyticsManager: IAnalyticsManager,
    private val gson: Gson,
) {
    /**
     * Must be assigned before any call reaches setupBuyData for a SKU without an entry
     * (onPurchaseStarted, onPaymentSucceeded, onConsumeRequested), because product info is read
     * there; reading it while unset throws UninitializedPropertyAccessException.
     */
    lateinit var productsRetriever: ProductsRetriever
    /**
     * Filled from the preferences when the object is built, so entries of flows still open at the
     * last shutdown carry over; values may be null for SKUs whose flow has ended.
     */
    private var buyFlowData: MutableMap<String, BuyFlowAnalyticsData?> = loadBuyFlowData()
    /**
     * Mask 3 sets both bits of the Java constructor, which gives a fresh random flow id and the
     * location "restore", the same as each onRestoreRequested.
     */
    private var restoreFlowData = RestoreFlowAnalyticsData(null, null, 3, null)
    /**
     * Holds the construction time as start time until onInitializationStarted replaces it.
     */
    private var initFlowData = InitFlowAnalyticsData(System.currentTimeMillis(), "", 2, null)

    /**
     * A read or parse failure, or a null result, gives an empty map, so bad stored data only loses
     * old flow data and does not stop construction.
     */
    private fun loadBuyFlowData(): MutableMap<String, BuyFlowAnalyticsData?> = try {
        // The TypeToken keeps the generic map type, so Gson builds BuyFlowAnalyticsData values
        // instead of plain maps.
        val type = object : TypeToken<LinkedHashMap<String, BuyFlowAnalyticsData?>>() {}.type
        gson.fromJson<LinkedHashMap<String, BuyFlowAnalyticsData?>>(sharedPreferences.getString(BUY_FLOW_DATA_KEY, ""), type) ?: LinkedHashMap()
    } catch (e: Exception) {
        LinkedHashMap()
    }

    private fun saveBuyFlowData() {
        // Rewrites the full map under one key after each change; apply commits in the background
        // without blocking the caller.
        sharedPreferences.edit().putString(BUY_FLOW_DATA_KEY, gson.toJson(buyFlowData.toMap())).apply()
    }

    /**
     * SKUs with no entry, or a cleared one, give an empty map, so their events carry only the
     * fields added by the caller.
     */
    private fun dataOf(sku: String): Map<String, String> = buyFlowData[sku]?.toMap() ?: emptyMap()

    /**
     * With Kotlin's map plus, the error fields come first in order, and on a key clash the value
     * from data wins.
     */
    private fun withError(data: Map<String, String>, errorCode: String, reason: String) =
        mapOf("errorCode" to errorCode, "errorReason" to reason) + data

    /**
     * For example, send(START_PREFIX + "PurchaseStarted", data) emits
     * "purchases:FlowStart_PurchaseStarted".
     */
    private fun send(name: String, data: Map<String, String>) = analyticsManager.sendEvent(EVENT_PREFIX + name, data)

    /** Pending entries are cleared by setting null, as the legacy stack does, so a later setupBuyData builds anew. */
    private fun removeBuyFlowData(sku: String) {
        // Skips the write when the SKU has no live entry.
        if (buyFlowData[sku] == null) return
        buyFlowData[sku] = null
        saveBuyFlowData()
    }

    /** Creates the SKU's entry only when it has none; the product's price and currency come from the store. */
    private fun setupBuyData(sku: String, purchaseLocation: String, store: String, gameProductId: String?) {
        // An existing entry, such as one loaded from the preferences after a restart, keeps its
        // location and price, so a later onPaymentSucceeded does not overwrite them with "pending
        // purchase".
        if (buyFlowData[sku] == null) {
            val product = productsRetriever.getProductInfo(sku)
            // A SKU the retriever does not know gets "Unknown" for both currency and price; the
            // last four arguments start null.
            buyFlowData[sku] = BuyFlowAnalyticsData(sku, purchaseLocation, product?.currencyCode ?: "Unknown", product?.price ?: "Unknown", store, gameProductId, null, null, null, null)
        }
        // Saves even when the entry already existed and nothing changed.
        saveBuyFlowData()
    }

    private fun setPurchaseData(purchase: Purchase, verificationDelay: Int) {
        // Only an existing entry is updated; without one the event goes out with an empty map, but
        // the map is still saved.
        buyFlowData[purchase.sku]?.setData(purchase.sku, purchase.`getCurrencyCode$platform_release`(), purchase.orderId, purchase.`getPurchaseTimeEpochMillis$platform_release`().toString(), purchase.`getReceiptType$platform_release`().toString(), verificationDelay)
        saveBuyFlowData()
    }

    /**
     * Overwrites the restore details on each call, so every restore event describes the purchase
     * it was called for while the flow id stays that of the current restore.
     */
    private fun setRestoreData(purchase: Purchase, verificationDelay: Int, appInForeground: Boolean) =
        restoreFlowData.setData(purchase.sku, purchase.`getCurrencyCode$platform_release`(), purchase.orderId, purchase.`getPurchaseTimeEpochMillis$platform_release`(), purchase.`getReceiptType$platform_release`(), verificationDelay, appInForeground)

    fun onInitializationStarted() {
        // A new object with a new start time, so each init attempt is measured from its own start.
        initFlowData = InitFlowAnalyticsData(System.currentTimeMillis(), "", 2, null)
        send(START_PREFIX + "InitializationStarted", initFlowData.toMap())
    }

    /**
     * Adds the finish time to the data of the latest start.
     */
    fun onInitializationSucceeded() = send(END_PREFIX + "InitializationSucceeded", initFlowData.withFinishParams(System.currentTimeMillis()))

    fun onInitializationFailed(errorCode: String, reason: String) =
        send(END_PREFIX + "InitializationFailed", withError(initFlowData.withFinishParams(System.currentTimeMillis()), errorCode, reason))

    /**
     * The calling method's name is sent under "method".
     */
    fun onNotInitialized(method: String) = send(PRE_VALIDATION_PREFIX + "NotInitialized", initFlowData.toMap() + ("method" to method))

    fun onPurchaseStarted(sku: String, purchaseLocation: String, store: String, gameProductId: String?) {
        setupBuyData(sku, purchaseLocation, store, gameProductId)
        send(START_PREFIX + "PurchaseStarted", dataOf(sku))
    }

    fun onProductNotLoaded(sku: String) = send(PRE_VALIDATION_PREFIX + "ProductNotLoaded", dataOf(sku))

    fun onPurchaseCanceled(sku: String) = send(PRE_VALIDATION_PREFIX + "PurchaseCancelled", dataOf(sku))

    /**
     * A null SKU is looked up under the empty string, and the error fields are sent even when no
     * flow data is found.
     */
    fun onPaymentFailed(sku: String?, errorCode: Int, reason: String) =
        send(PRE_VALIDATION_PREFIX + "PaymentFailed", withError(dataOf(sku.orEmpty()), errorCode.toString(), reason))

    fun onPaymentSucceeded(productId: String, orderId: String, purchaseTime: Long, store: String, gameProductId: String?) {
        // Creates the entry if it is missing, with location "pending purchase"; the order id and
        // time are then written and saved before the event is sent.
        setupBuyData(productId, PENDING_PURCHASE_LOCATION, store, gameProductId)
        buyFlowData[productId]?.transactionId = orderId
        buyFlowData[productId]?.transactionDate = purchaseTime.toString()
        saveBuyFlowData()
        send(PRE_VALIDATION_PREFIX + "PaymentSucceeded", dataOf(productId))
    }

    fun onPurchaseSucceeded(sku: String) {
        // Sent before the entry is cleared, so the event still carries the flow data.
        send(END_PREFIX + "PurchaseSucceeded", dataOf(sku))
        removeBuyFlowData(sku)
    }

    /** Pending purchases keep their flow data until they complete. */
    fun onPurchaseFailed(sku: String, errorCode: Int, reason: String) {
        send(END_PREFIX + "PurchaseFailed", withError(dataOf(sku), errorCode.toString(), reason))
        // A pending error keeps the entry, so later PaymentSucceeded and PurchaseSucceeded events
        // for the SKU still carry the original flow data.
        if (errorCode != StoreErrorType.PURCHASE_PENDING.errorCode) removeBuyFlowData(sku)
    }

    fun onReceiptValidated(purchase: Purchase, verificationDelay: Int) {
        setPurchaseData(purchase, verificationDelay)
        send(SERVER_RESPONSE_PREFIX + "ReceiptValidated", dataOf(purchase.sku))
    }

    fun onReceiptNotValidated(purchase: Purchase, verificationDelay: Int, errorCode: Int, reason: String) {
        setPurchaseData(purchase, verificationDelay)
        send(SERVER_RESPONSE_PREFIX + "ReceiptNotValidated", withError(dataOf(purchase.sku), errorCode.toString(), reason))
    }

    fun onFailedToValidate(purchase: Purchase, verificationDelay: Int, errorCode: Int, reason: String) {
        setPurchaseData(purchase, verificationDelay)
        send(SERVER_RESPONSE_PREFIX + "FailedToValidate", withError(dataOf(purchase.sku), errorCode.toString(), reason))
    }

    fun onConsumeRequested(sku: String, store: String, gameProductId: String?) {
        // "late consume" applies only when no entry exists; an open buy flow keeps its own
        // location.
        setupBuyData(sku, "late consume", store, gameProductId)
        send(POS_VALIDATION_PREFIX + "ConsumeRequested", dataOf(sku))
    }

    /**
     * Adds the retry count to the buy data; the entry is not cleared here.
     */
    fun onConsumeSucceeded(sku: String, retryCount: Int) =
        send(STATUS_PREFIX + "ConsumeSucceeded", dataOf(sku) + ("consumeRetryCount" to retryCount.toString()))

    fun onConsumeFailed(sku: String, errorCode: Int, errorDetail: String, retryCount: Int) =
        send(STATUS_PREFIX + "ConsumeFailed", withError(dataOf(sku), errorCode.toString(), errorDetail) + ("consumeRetryCount" to retryCount.toString()))

    /** Starts a new restore flow, so data from an earlier restore is not carried over. */
    fun onRestoreRequested() {
        restoreFlowData = RestoreFlowAnalyticsData(null, null, 3, null)
        send(START_PREFIX + "RestoreRequested", restoreFlowData.toMap())
    }

    fun onRestoreFailed(errorCode: Int, reason: String) =
        send(END_PREFIX + "RestoreFailed", withError(restoreFlowData.toMap(), errorCode.toString(), reason))

    fun onRestoreReceiptValidated(purchase: Purchase, verificationDelay: Int, appInForeground: Boolean) {
        setRestoreData(purchase, verificationDelay, appInForeground)
        send(SERVER_RESPONSE_PREFIX + "RestoreReceiptValidated", restoreFlowData.toMap())
    }

    fun onRestoreReceiptNotValidated(purchase: Purchase, verificationDelay: Int, appInForeground: Boolean, errorCode: Int, reason: String) {
        setRestoreData(purchase, verificationDelay, appInForeground)
        send(SERVER_RESPONSE_PREFIX + "RestoreReceiptNotValidated", withError(restoreFlowData.toMap(), errorCode.toString(), reason))
    }

    fun onRestoreFailedToValidate(purchase: Purchase, verificationDelay: Int, appInForeground: Boolean, errorCode: Int, reason: String) {
        setRestoreData(purchase, verificationDelay, appInForeground)
        send(SERVER_RESPONSE_PREFIX + "RestoreFailedToValidate", withError(restoreFlowData.toMap(), errorCode.toString(), reason))
    }

    fun onRestoreSucceeded(purchase: Purchase, verificationDelay: Int, appInForeground: Boolean) {
        setRestoreData(purchase, verificationDelay, appInForeground)
        send(END_PREFIX + "RestoreSucceeded", restoreFlowData.toMap())
    }

    /** Moves this SKU's buy data into the restore flow; the buy entry stays. */
    fun switchToAlreadyOwnedFlow(sku: String) {
        // Does nothing when the SKU has no live entry, which leaves the current restore data in
        // place.
        buyFlowData[sku]?.let { restoreFlowData = it.toRestoreData() }
    }

    private companion object {
        /**
         * Preferences key under which the whole buy-flow map is stored as one JSON string.
         */
        const val BUY_FLOW_DATA_KEY = "PURCHASES_SDK_BUY_FLOW_DATA_KEY"
        const val PENDING_PURCHASE_LOCATION = "pending purchase"
        const val EVENT_PREFIX = "purchases:"
        const val START_PREFIX = "FlowStart_"
        const val END_PREFIX = "FlowEnd_"
        const val PRE_VALIDATION_PREFIX = "PreValidation_"
        const val POS_VALIDATION_PREFIX = "PostValidation_"
        const val STATUS_PREFIX = "PostValidationStatus_"
        const val SERVER_RESPONSE_PREFIX = "ServiceResponse_"
    }
}
