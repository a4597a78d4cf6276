/*
 * Turns purchase and restore lifecycle callbacks into analytics events, each sent to the
 * IAnalyticsManager with a string map that describes the current flow. Buy flows are tracked per
 * SKU in a map that is read from SharedPreferences as JSON at construction and rewritten after
 * each change, so entries outlive this instance. An entry is created by setupBuyData on purchase
 * start, payment success or consume request. Validation callbacks enrich it, and it is dropped
 * when the purchase succeeds or fails with any error other than pending. Restore flows share one
 * in-memory object that onRestoreRequested resets and each restore callback overwrites with the
 * latest purchase. setProductsRetriever must be called before a new SKU's flow is set up.
 */
package com.beltatia.platform.services.purchases.legacy.analytics;

import android.content.SharedPreferences;

import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform.services.purchases.analytics.BuyFlowAnalyticsData;
import com.beltatia.platform.services.purchases.analytics.RestoreFlowAnalyticsData;
import com.beltatia.platform.services.purchases.legacy.ProductInfo;
import com.beltatia.platform.services.purchases.legacy.ProductsRetriever;
import com.beltatia.platform.services.purchases.legacy.Purchase;
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.MapsKt;
import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.reflect.TypeToken;
import kotlin.Pair;

public final class PurchasesAnalytics {
    /**
     * Event names below are written as literal strings in the shape EVENT_PREFIX + stage prefix +
     * event name, for example "purchases:" + "FlowEnd_" + "PurchaseSucceeded"; BUY_FLOW_DATA_KEY
     * equals the preference key that the load and save methods spell out literally.
     */
    @Deprecated
    public static final String BUY_FLOW_DATA_KEY = "PURCHASES_SDK_BUY_FLOW_DATA_KEY";
    @Deprecated
    public static final String END_PREFIX = "FlowEnd_";
    @Deprecated
    public static final String EVENT_PREFIX = "purchases:";
    @Deprecated
    public static final String POS_VALIDATION_PREFIX = "PostValidation_";
    @Deprecated
    public static final String PRE_VALIDATION_PREFIX = "PreValidation_";
    @Deprecated
    public static final String SERVER_RESPONSE_PREFIX = "ServiceResponse_";
    @Deprecated
    public static final String START_PREFIX = "FlowStart_";
    @Deprecated
    public static final String STATUS_PREFIX = "PostValidationStatus_";
    /**
     * Holds no state and is not read by any method here.
     */
    private static final Companion Companion = new Companion();

    /**
     * Null until setProductsRetriever runs; read it through getProductsRetriever so an unset value
     * fails with a clear exception instead of a NullPointerException later.
     */
    public ProductsRetriever productsRetriever;
    private final SharedPreferences sharedPreferences;
    private final IAnalyticsManager analyticsManager;

    /**
     * Keyed by SKU; a finished flow may leave its key mapped to null, which every lookup here
     * treats the same as a missing key.
     */
    private Map<String, BuyFlowAnalyticsData> buyFlowData;
    /**
     * Only one restore flow is tracked at a time, and it is never persisted, so it starts fresh
     * with each instance.
     */
    private RestoreFlowAnalyticsData restoreFlowData;
    private final Gson gson;

    public ProductsRetriever getProductsRetriever() {
        ProductsRetriever productsRetriever = this.productsRetriever;
        if (productsRetriever != null) {
            return productsRetriever;
        }
        // The helper always throws UninitializedPropertyAccessException; the throw after it only
        // gives the method a path that does not return normally.
        Intrinsics.throwUninitializedPropertyAccessException("productsRetriever");
        throw null;
    }

    public final void onConsumeFailed(String sku, int error, String reason, int retryFail) {
        // Calling getClass on a parameter is a null check: a null argument throws
        // NullPointerException before any event is sent.
        sku.getClass();
        reason.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        Map<String, String> map1;
        // A SKU with no tracked flow still reports the event, just without flow fields.
        if (data == null || (map1 = data.toMap()) == null) {
            map1 = MapsKt.emptyMap();
        }
        Map<String, String> data1 = getDataWithError(map1, error, reason);
        analyticsManager.sendEvent("purchases:PostValidationStatus_ConsumeFailed", getDataWithConsumeRetryCount(data1, retryFail));
    }

    /**
     * Kotlin's Map.plus lets the right-hand map win on duplicate keys, so a flow field named
     * consumeRetryCount would replace this one; with data {sku=a} and count 2 the result is
     * {consumeRetryCount=2, sku=a}.
     */
    private Map<String, String> getDataWithConsumeRetryCount(Map<String, String> data, int consumeRetryCount) {
        Map<String, String> singletonMap = Collections.singletonMap("consumeRetryCount", String.valueOf(consumeRetryCount));
        singletonMap.getClass();
        return MapsKt.plus(singletonMap, data);
    }

    /**
     * Error fields go first and the flow data second, so flow data would override them on a key
     * clash; error 5 with reason "x" over {sku=a} gives {errorCode=5, errorReason=x, sku=a}.
     */
    private Map<String, String> getDataWithError(Map<String, String> data, int errorCode, String reason) {
        return MapsKt.plus(MapsKt.mapOf(new Pair("errorCode", String.valueOf(errorCode)), new Pair("errorReason", reason)), data);
    }

    // Restores the persisted per-SKU flow data; unreadable data is replaced by an empty map.
    private void loadBuyFlowData() {
        try {
            // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson
            // builds BuyFlowAnalyticsData values rather than plain maps.
            Type type = new TypeToken<Map<String, ? extends BuyFlowAnalyticsData>>() {
            }.getType();
            String string = this.sharedPreferences.getString("PURCHASES_SDK_BUY_FLOW_DATA_KEY", "");
            Map map2 = (Map) this.gson.fromJson(string, type);
            // Gson can return null instead of a map, and buyFlowData must never be null because
            // every method calls get on it.
            if (map2 == null) {
                map2 = new LinkedHashMap();
            }
            buyFlowData = map2;
        } catch (Exception e) {
            // Writing the empty map back overwrites the unreadable JSON, so the next load does not
            // fail the same way.
            buyFlowData = new LinkedHashMap();
            saveBuyFlowData();
        }
    }

    /**
     * Does nothing when there is no live entry, which avoids a needless preference write.
     */
    private void removeBuyFlowDataSKU(String sku) {
        if (buyFlowData.get(sku) == null) {
            return;
        }
        // The key stays in the map with a null value; get returns null afterwards, so the flow
        // counts as finished everywhere here.
        buyFlowData.put(sku, null);
        saveBuyFlowData();
    }

    private void saveBuyFlowData() {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        // The whole map is serialized on every save, and a snapshot copy is passed to Gson;
        // apply() commits to disk asynchronously.
        edit.putString("PURCHASES_SDK_BUY_FLOW_DATA_KEY", this.gson.toJson(MapsKt.toMap(buyFlowData)));
        edit.apply();
    }

    public PurchasesAnalytics(SharedPreferences sharedPreferences, IAnalyticsManager analyticsManager, Gson gsonOverride) {
        sharedPreferences.getClass();
        analyticsManager.getClass();
        gsonOverride.getClass();
        this.sharedPreferences = sharedPreferences;
        this.analyticsManager = analyticsManager;
        this.gson = gsonOverride;
        // Set before loading so the field already holds a map if loading is ever skipped or
        // changed; loadBuyFlowData replaces it in every path.
        this.buyFlowData = new LinkedHashMap();
        this.restoreFlowData = new RestoreFlowAnalyticsData(null, null, 3, null);
        loadBuyFlowData();
    }

    public SharedPreferences getSharedPreferences() {
        return this.sharedPreferences;
    }

    public void onConsumeRequested(String sku, String flowState, String transactionId) {
        Map<String, String> map;
        sku.getClass();
        flowState.getClass();
        // The entry is only created when none exists, so if the purchase-start call already made
        // one, "late consume" and these arguments are not recorded.
        setupBuyData(sku, "late consume", flowState, transactionId);
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:PostValidation_ConsumeRequested", map);
    }

    /**
     * Unlike purchase end events, consume events leave the SKU's flow data in place.
     */
    public void onConsumeSucceeded(String sku, int retryFail) {
        Map<String, String> map;
        sku.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:PostValidationStatus_ConsumeSucceeded", getDataWithConsumeRetryCount(map, retryFail));
    }

    public void onFailedToValidate(Purchase purchase, int verificationDelay, int error, String reason) {
        Map<String, String> map;
        purchase.getClass();
        reason.getClass();
        BuyFlowAnalyticsData data = buyFlowData.get(purchase.getSku());
        // Purchase details are copied only into an existing flow; without one the event still goes
        // out with just the error fields.
        if (data != null) {
            String sku = purchase.getSku();
            String currencyCode = purchase.getCurrencyCode();
            String orderId = purchase.getOrderId();
            String valueOf = String.valueOf(purchase.getPurchaseTime());
            String purchaseType = purchase.getReceiptType().toString();
            data.setData(sku, currencyCode, orderId, valueOf, purchaseType, verificationDelay);
        }
        // Saves even when nothing changed, so the stored JSON matches memory before the event is
        // sent.
        saveBuyFlowData();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data2 = buyFlowData.get(purchase.getSku());
        if (data2 == null || (map = data2.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:ServiceResponse_FailedToValidate", getDataWithError(map, error, reason));
    }

    /**
     * Payment failures keep the flow entry; only the purchase end events remove it.
     */
    public void onPaymentFailed(String sku, int error, String reason) {
        Map<String, String> map;
        sku.getClass();
        reason.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:PreValidation_PaymentFailed", getDataWithError(map, error, reason));
    }

    public void onPaymentSucceeded(String sku, String transactionId, long transactionDate, String flowState, String validationRequestId) {
        Map<String, String> map;
        // validationRequestId is not checked and may be null; it is stored in setupBuyData's last
        // slot.
        Objects.requireNonNull(sku); Objects.requireNonNull(transactionId); Objects.requireNonNull(flowState);
        setupBuyData(sku, "pending purchase", flowState, validationRequestId);
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        // Runs after setupBuyData, so the entry exists unless product lookup threw; the two
        // lookups return the same object, and these values replace whatever the entry already
        // held.
        if (data != null) {
            data.setTransactionId(transactionId);
        }
        BuyFlowAnalyticsData data2 = buyFlowData.get(sku);
        if (data2 != null) {
            data2.setTransactionDate(String.valueOf(transactionDate));
        }
        saveBuyFlowData();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data3 = buyFlowData.get(sku);
        if (data3 == null || (map = data3.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:PreValidation_PaymentSucceeded", map);
    }

    /**
     * Reports the current flow data without changing or saving it.
     */
    public void onProductNotLoaded(String sku) {
        Map<String, String> map;
        sku.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:PreValidation_ProductNotLoaded", map);
    }

    /**
     * Cancellation does not clear the flow entry.
     */
    public void onPurchaseCanceled(String sku) {
        Map<String, String> map;
        sku.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:PreValidation_PurchaseCancelled", map);
    }

    public void onPurchaseFailed(String sku, int error, String reason) {
        Map<String, String> map;
        sku.getClass();
        reason.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:FlowEnd_PurchaseFailed", getDataWithError(map, error, reason));
        // Pending purchases keep their flow data until they complete.
        if (error != PurchaseErrorType.PURCHASE_PENDING.getErrorCode$platform_release()) {
            removeBuyFlowDataSKU(sku);
        }
    }

    /**
     * Arguments reach setupBuyData in the same order; transactionId is left unchecked and may be
     * null.
     */
    public void onPurchaseStarted(String sku, String flowState, String transactionDate, String transactionId) {
        Map<String, String> map;
        Objects.requireNonNull(sku); Objects.requireNonNull(flowState); Objects.requireNonNull(transactionDate);
        setupBuyData(sku, flowState, transactionDate, transactionId);
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:FlowStart_PurchaseStarted", map);
    }

    public void onPurchaseSucceeded(String sku) {
        Map<String, String> map;
        sku.getClass();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        if (data == null || (map = data.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:FlowEnd_PurchaseSucceeded", map);
        // Removal follows sending, so the success event still carries the flow's data.
        removeBuyFlowDataSKU(sku);
    }

    /**
     * Same steps as onFailedToValidate, only the event name differs.
     */
    public void onReceiptNotValidated(Purchase purchase, int verificationDelay, int error, String reason) {
        Map<String, String> map;
        purchase.getClass();
        reason.getClass();
        BuyFlowAnalyticsData data = buyFlowData.get(purchase.getSku());
        if (data != null) {
            String sku = purchase.getSku();
            String currencyCode = purchase.getCurrencyCode();
            String orderId = purchase.getOrderId();
            String valueOf = String.valueOf(purchase.getPurchaseTime());
            String purchaseType = purchase.getReceiptType().toString();
            data.setData(sku, currencyCode, orderId, valueOf, purchaseType, verificationDelay);
        }
        saveBuyFlowData();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data2 = buyFlowData.get(purchase.getSku());
        if (data2 == null || (map = data2.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:ServiceResponse_ReceiptNotValidated", getDataWithError(map, error, reason));
    }

    /**
     * Enriches the stored flow with the validated purchase but keeps it; removal waits for
     * onPurchaseSucceeded or onPurchaseFailed.
     */
    public void onReceiptValidated(Purchase purchase, int verificationDelay) {
        Map<String, String> map;
        purchase.getClass();
        BuyFlowAnalyticsData data = buyFlowData.get(purchase.getSku());
        if (data != null) {
            String sku = purchase.getSku();
            String currencyCode = purchase.getCurrencyCode();
            String orderId = purchase.getOrderId();
            String valueOf = String.valueOf(purchase.getPurchaseTime());
            String purchaseType = purchase.getReceiptType().toString();
            data.setData(sku, currencyCode, orderId, valueOf, purchaseType, verificationDelay);
        }
        saveBuyFlowData();
        IAnalyticsManager analyticsManager = this.analyticsManager;
        BuyFlowAnalyticsData data2 = buyFlowData.get(purchase.getSku());
        if (data2 == null || (map = data2.toMap()) == null) {
            map = MapsKt.emptyMap();
        }
        analyticsManager.sendEvent("purchases:ServiceResponse_ReceiptValidated", map);
    }

    /**
     * Uses whatever the restore object holds now: a fresh object after onRestoreRequested, or the
     * fields of the last purchase reported.
     */
    public void onRestoreFailed(int error, String reason) {
        reason.getClass();
        this.analyticsManager.sendEvent("purchases:FlowEnd_RestoreFailed", getDataWithError(this.restoreFlowData.toMap(), error, reason));
    }

    /**
     * Each restore callback overwrites the shared restore object, so with several purchases every
     * event describes only the purchase passed to it.
     */
    public void onRestoreFailedToValidate(Purchase purchase, int verificationDelay, boolean appInForeground, int error, String reason) {
        purchase.getClass();
        reason.getClass();
        RestoreFlowAnalyticsData restoreData = this.restoreFlowData;
        String sku = purchase.getSku();
        String currencyCode = purchase.getCurrencyCode();
        String orderId = purchase.getOrderId();
        long purchaseTime = purchase.getPurchaseTime();
        restoreData.setData(sku, currencyCode, orderId, purchaseTime, purchase.getReceiptType(), verificationDelay, appInForeground);
        this.analyticsManager.sendEvent("purchases:ServiceResponse_RestoreFailedToValidate", getDataWithError(this.restoreFlowData.toMap(), error, reason));
    }

    public void onRestoreReceiptNotValidated(Purchase purchase, int verificationDelay, boolean appInForeground, int error, String reason) {
        purchase.getClass();
        reason.getClass();
        RestoreFlowAnalyticsData restoreData = this.restoreFlowData;
        String sku = purchase.getSku();
        String currencyCode = purchase.getCurrencyCode();
        String orderId = purchase.getOrderId();
        long purchaseTime = purchase.getPurchaseTime();
        restoreData.setData(sku, currencyCode, orderId, purchaseTime, purchase.getReceiptType(), verificationDelay, appInForeground);
        this.analyticsManager.sendEvent("purchases:ServiceResponse_RestoreReceiptNotValidated", getDataWithError(this.restoreFlowData.toMap(), error, reason));
    }

    /**
     * Unlike buy validation, nothing is saved here because restore data lives only in memory.
     */
    public void onRestoreReceiptValidated(Purchase purchase, int verificationDelay, boolean appInForeground) {
        purchase.getClass();
        RestoreFlowAnalyticsData restoreData = this.restoreFlowData;
        String sku = purchase.getSku();
        String currencyCode = purchase.getCurrencyCode();
        String orderId = purchase.getOrderId();
        long purchaseTime = purchase.getPurchaseTime();
        restoreData.setData(sku, currencyCode, orderId, purchaseTime, purchase.getReceiptType(), verificationDelay, appInForeground);
        this.analyticsManager.sendEvent("purchases:ServiceResponse_RestoreReceiptValidated", this.restoreFlowData.toMap());
    }

    /**
     * Starting a restore discards the previous restore data, including any set by
     * switchToAlreadyOwnedFlow.
     */
    public void onRestoreRequested() {
        RestoreFlowAnalyticsData restoreData = new RestoreFlowAnalyticsData(null, null, 3, null);
        this.restoreFlowData = restoreData;
        this.analyticsManager.sendEvent("purchases:FlowStart_RestoreRequested", restoreData.toMap());
    }

    /**
     * The restore object is not reset after this end event; the next onRestoreRequested replaces
     * it.
     */
    public void onRestoreSucceeded(Purchase purchase, int verificationDelay, boolean appInForeground) {
        purchase.getClass();
        RestoreFlowAnalyticsData restoreData = this.restoreFlowData;
        String sku = purchase.getSku();
        String currencyCode = purchase.getCurrencyCode();
        String orderId = purchase.getOrderId();
        long purchaseTime = purchase.getPurchaseTime();
        restoreData.setData(sku, currencyCode, orderId, purchaseTime, purchase.getReceiptType(), verificationDelay, appInForeground);
        this.analyticsManager.sendEvent("purchases:FlowEnd_RestoreSucceeded", this.restoreFlowData.toMap());
    }

    /**
     * Must run before setupBuyData meets a SKU with no tracked flow, or getProductsRetriever
     * throws.
     */
    public void setProductsRetriever(ProductsRetriever productsRetriever) {
        productsRetriever.getClass();
        this.productsRetriever = productsRetriever;
    }

    /**
     * The second to fourth parameters are stored positionally, whatever their names: callers put a
     * flow state or a fixed label in the second slot.
     */
    public void setupBuyData(String sku, String transactionDate, String transactionId, String transactionData) {
        Objects.requireNonNull(sku); Objects.requireNonNull(transactionDate); Objects.requireNonNull(transactionId);
        // An existing entry is kept as is, so later calls for the same SKU do not reset fields
        // written by earlier steps.
        if (buyFlowData.get(sku) == null) {
            ProductInfo productInfo = getProductsRetriever().getProductInfo(sku);
            String currencyCode = productInfo != null ? productInfo.getCurrencyCode() : null;
            // A SKU the retriever does not know, or one without currency or price, is recorded as
            // "Unknown" instead of failing.
            if (currencyCode == null) {
                currencyCode = "Unknown";
            }
            String price = productInfo != null ? productInfo.getPrice() : null;
            if (price == null) {
                price = "Unknown";
            }
            buyFlowData.put(sku, new BuyFlowAnalyticsData(sku, transactionDate, currencyCode, price, transactionId, transactionData, null, null, null, null, 960, null));
        }
        // Saves on every call, even when the entry already existed.
        saveBuyFlowData();
    }

    /**
     * Reuses a buy flow's data as the restore flow for the same SKU; the buy entry itself is left
     * in buyFlowData.
     */
    public void switchToAlreadyOwnedFlow(String sku) {
        sku.getClass();
        BuyFlowAnalyticsData data = buyFlowData.get(sku);
        // With no tracked flow for the SKU, the current restore data is kept unchanged.
        if (data != null) {
            this.restoreFlowData = data.toRestoreData();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
