/*
 * Tracks each external purchase's buy flow by purchase id and reports its steps as analytics
 * events. A start or payment-success call records the sku, location, currency, price and product
 * under the purchase id, and the whole map is stored as JSON in shared preferences so a flow
 * survives a restart. Later calls look the record up and attach it to their event. Terminal
 * success or failure events are sent first and the record is removed afterwards. Every read and
 * write of the in-memory map goes through one lock, while saving serializes a copy outside it.
 */
package com.beltatia.platform.services.purchases.external;

import android.content.SharedPreferences;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.purchases.Product;
import com.beltatia.platform.services.analytics.IAnalyticsManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.Gson;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import com.google.gson.reflect.TypeToken;
import kotlin.jvm.functions.Function1;

public final class ExternalPurchasesAnalytics {
    private static final Companion Companion = new Companion(null);

    private static final String BUY_FLOW_DATA_KEY = "PURCHASES_SDK_STRIPE_BUY_FLOW_DATA_KEY";
    private static final String DEFAULT_CURRENCY = "USD";
    private static final String EVENT_PREFIX = "purchases:";
    private static final String START_PREFIX = "FlowStart_";
    private static final String END_PREFIX = "FlowEnd_";
    private static final String PRE_VALIDATION_PREFIX = "PreValidation_";
    private static final String UNKNOWN_PRICE = "Unknown";
    private static final String PENDING_PURCHASE_LOCATION = "pending purchase";

    private final SharedPreferences preferences;

    private final IAnalyticsManager analyticsManager;

    /**
     * Looks up a product by sku and may return null, in which case the default currency and price
     * are used.
     */
    private final Function1 products;

    private final Gson gson;

    private final Object lock = new Object();

    /**
     * Keyed by purchase id and replaced as a whole by load, so every access goes through lock; the
     * LinkedHashMap keeps insertion order.
     */
    private Map<String, ExternalBuyFlowAnalyticsData> buyFlowData;

    public ExternalPurchasesAnalytics(
            SharedPreferences sharedPreferences,
            IAnalyticsManager analyticsManager,
            Function1<? super String, ? extends Product> products,
            Gson gson
    ) {
        // These calls throw NullPointerException at once if any argument is null.
        sharedPreferences.getClass();
        analyticsManager.getClass();
        products.getClass();
        gson.getClass();
        this.preferences = sharedPreferences;
        this.analyticsManager = analyticsManager;
        this.products = products;
        this.gson = gson;
        this.buyFlowData = new LinkedHashMap<>();
        // Loading here makes records of flows begun before a restart available to the first event.
        load();
    }

    public ExternalPurchasesAnalytics(
            SharedPreferences sharedPreferences,
            IAnalyticsManager analyticsManager,
            Function1<? super String, ? extends Product> products,
            Gson json,
            int defaults,
            DefaultConstructorMarker marker
    ) {
        // Bit 3 of the mask means no converter was given, so a default one is used
        this(sharedPreferences, analyticsManager, products, (defaults & 8) != 0 ? new Gson() : json);
    }

    private final Map<String, String> dataOf(String purchaseId) {
        Map<String, String> map;
        synchronized (this.lock) {
            ExternalBuyFlowAnalyticsData externalBuyFlowAnalyticsData = this.buyFlowData.get(purchaseId);
            map = externalBuyFlowAnalyticsData != null ? externalBuyFlowAnalyticsData.toMap() : null;
        }
        // With no record the event is still sent, just with an empty data map.
        return map == null ? MapsKt.emptyMap() : map;
    }

    private final void load() {
        try {
            Map map = (Map) this.gson.fromJson(this.preferences.getString(BUY_FLOW_DATA_KEY, ""), new TypeToken<Map<String, ExternalBuyFlowAnalyticsData>>() {}.getType());
            synchronized (this.lock) {
                Map<String, ExternalBuyFlowAnalyticsData> loaded = map;
                // A null parse result, as when nothing has been stored and the default empty
                // string is read, starts an empty map.
                if (map == null) {
                    loaded = new LinkedHashMap<>();
                }
                this.buyFlowData = loaded;
            }
        } catch (Exception e) {
            Logger.warn(this, "Failed to load the external buy flow data.", e);
            synchronized (this.lock) {
                this.buyFlowData = new LinkedHashMap<>();
            }
            // Writing the empty map overwrites the unreadable stored value, so the next load does
            // not fail the same way.
            save();
        }
    }

    private final void remove(String purchaseId) {
        ExternalBuyFlowAnalyticsData removed;
        synchronized (lock) {
            removed = buyFlowData.remove(purchaseId);
        }
        // Saving only when something was removed avoids rewriting preferences for unknown ids.
        if (removed != null) {
            save();
        }
    }

    private final void save() {
        try {
            Map copy;
            synchronized (lock) {
                // The copy lets serialization and the preferences write run without holding the
                // lock.
                copy = MapsKt.toMap(buyFlowData);
            }
            preferences.edit().putString(BUY_FLOW_DATA_KEY, gson.toJson(copy)).apply();
        } catch (Exception e) {
            Logger.warn(this, "Failed to save the external buy flow data.", e);
        }
    }

    private final void send(String eventPrefix, String eventName, Map<String, String> eventData) {
        // For example, prefix FlowEnd_ and name PurchaseFailed give the event
        // purchases:FlowEnd_PurchaseFailed.
        analyticsManager.sendEvent(EVENT_PREFIX + eventPrefix + eventName, eventData);
    }

    private final void setupBuyData(String sku, String location, String purchaseId, String product, String flexionSku) {
        synchronized (lock) {
            // The first setup for a purchase id wins: if onPurchaseStarted stored location shop, a
            // later onPaymentSucceeded keeps shop rather than pending purchase. Returning here
            // also skips the save.
            if (buyFlowData.containsKey(purchaseId)) return;

            Product productData = (Product) products.invoke(sku);
            String currencyCode;
            if (productData == null || (currencyCode = productData.getCurrencyCode()) == null) {
                currencyCode = DEFAULT_CURRENCY;
            }
            String price;
            if (productData == null || (price = productData.getPrice()) == null) {
                price = UNKNOWN_PRICE;
            }
            buyFlowData.put(purchaseId, new ExternalBuyFlowAnalyticsData(
                    (flexionSku != null && flexionSku.length() > 0) ? flexionSku : sku,
                    location,
                    currencyCode,
                    price,
                    purchaseId,
                    product,
                    null
            ));
        }
        save();
    }

    private final Map<String, String> withError(Map<String, String> map, int errorCode, String errorReason) {
        // The error entries go into a new map and override any same-named keys; error code 402
        // becomes the string "402".
        return MapsKt.plus(map, MapsKt.mapOf(new Pair[]{
                new Pair("errorCode", String.valueOf(errorCode)),
                new Pair("errorReason", errorReason)
        }));
    }

    public final void onCheckoutUrlRequestFailed(String purchaseId, int errorCode, String errorReason) {
        purchaseId.getClass();
        errorReason.getClass();
        send(PRE_VALIDATION_PREFIX, "GetCheckoutUrlFailed", withError(dataOf(purchaseId), errorCode, errorReason));
    }

    public final void onPaymentFailed(String purchaseId, int errorCode, String errorReason) {
        purchaseId.getClass();
        errorReason.getClass();
        send(PRE_VALIDATION_PREFIX, "PaymentFailed", withError(dataOf(purchaseId), errorCode, errorReason));
    }

    public final void onPaymentSucceeded(String sku, String purchaseId, long timeStamp, String product) {
        Objects.requireNonNull(sku); Objects.requireNonNull(purchaseId); Objects.requireNonNull(product);
        // Creates the record if this purchase never went through onPurchaseStarted, so the payment
        // event still carries product data.
        setupBuyData(sku, PENDING_PURCHASE_LOCATION, purchaseId, product, null);
        synchronized (lock) {
            ExternalBuyFlowAnalyticsData analyticsData = buyFlowData.get(purchaseId);
            if (analyticsData != null) {
                analyticsData.setTransactionDate(String.valueOf(timeStamp));
            }
        }
        // Needed because setupBuyData does not save when the record already existed, yet the
        // transaction date has just changed.
        save();
        send(PRE_VALIDATION_PREFIX, "PaymentSucceeded", dataOf(purchaseId));
    }

    public final void onPurchaseCanceled(String purchaseId) {
        purchaseId.getClass();
        send(PRE_VALIDATION_PREFIX, "PurchaseCancelled", dataOf(purchaseId));
    }

    public final void onPurchaseFailed(String purchaseId, int errorCode, String errorReason) {
        purchaseId.getClass();
        errorReason.getClass();
        // The event must be sent before remove, otherwise dataOf would find no record and send an
        // empty map.
        send(END_PREFIX, "PurchaseFailed", withError(dataOf(purchaseId), errorCode, errorReason));
        remove(purchaseId);
    }

    public final void onPurchaseStarted(String sku, String location, String purchaseId, String product, String flexionSku) {
        sku.getClass();
        location.getClass();
        purchaseId.getClass();
        product.getClass();

        setupBuyData(sku, location, purchaseId, product, flexionSku);
        send(START_PREFIX, "PurchaseStarted", dataOf(purchaseId));
    }

    public final void onPurchaseSucceeded(String purchaseId) {
        purchaseId.getClass();
        send(END_PREFIX, "PurchaseSucceeded", dataOf(purchaseId));
        remove(purchaseId);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }
    }
}
