/*
 * Gathers the analytics attributes of one purchase attempt and flattens them into a string map for
 * event reporting. The primary constructor rejects null for sku, location, currency, price and
 * store, and it stamps the object with a random flow id that never changes afterwards. Transaction
 * details may arrive later through setData or the single setters. toMap adds each optional key
 * only once its field is non-null, so a map taken after setData holds more keys than one taken at
 * construction. toRestoreData passes the same flow id on, so restore events can be matched to this
 * purchase.
 */
package com.beltatia.platform.services.purchases.analytics;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Pair;
import kotlin.collections.MapsKt;


public final class BuyFlowAnalyticsData {
    private String sku;
    private String purchaseLocation;
    private String localCurrency;
    private final String price;
    private final String store;
    private final String gameProductId;
    private String transactionId;
    private String transactionDate;
    private String receiptType;
    /**
     * Stays null until setData or the setter supplies a count, and while it is null toMap leaves
     * the key out.
     */
    private Integer eventsFlowRetryCount;
    private final String purchasesFlowId;

    public BuyFlowAnalyticsData(String sku, String purchaseLocation, String localCurrency, String price, String store, String gameProductId, String transactionId, String transactionDate, String receiptType, Integer eventsFlowRetryCount) {
        Objects.requireNonNull(sku); Objects.requireNonNull(purchaseLocation); Objects.requireNonNull(localCurrency); Objects.requireNonNull(price); Objects.requireNonNull(store);
        this.sku = sku;
        this.purchaseLocation = purchaseLocation;
        this.localCurrency = localCurrency;
        this.price = price;
        this.store = store;
        this.gameProductId = gameProductId;
        this.transactionId = transactionId;
        this.transactionDate = transactionDate;
        this.receiptType = receiptType;
        this.eventsFlowRetryCount = eventsFlowRetryCount;
        // Each instance gets a new id, so two objects built from identical arguments still report
        // different purchasesFlowId values.
        String flowId = UUID.randomUUID().toString();
        flowId.getClass();
        this.purchasesFlowId = flowId;
    }

    // Each set bit in mask replaces the matching optional argument with null.
    public BuyFlowAnalyticsData(String sku, String purchaseLocation, String localCurrency, String price, String store, String gameProductId, String transactionId, String transactionDate, String receiptType, Integer eventsFlowRetryCount, int mask, DefaultConstructorMarker marker) {
        // Only bits 0x20 to 0x200 are read, and the five required arguments pass through whatever
        // the mask holds; for example, mask 0x60 nulls gameProductId and transactionId and keeps
        // the rest.
        this(sku, purchaseLocation, localCurrency, price, store, (mask & 0x20) != 0 ? null : gameProductId, (mask & 0x40) != 0 ? null : transactionId, (mask & 0x80) != 0 ? null : transactionDate, (mask & 0x100) != 0 ? null : receiptType, (mask & 0x200) != 0 ? null : eventsFlowRetryCount);
    }

    public final Integer getEventsFlowRetryCount() {
        return this.eventsFlowRetryCount;
    }

    public final String getReceiptType() {
        return this.receiptType;
    }

    public final String getTransactionDate() {
        return this.transactionDate;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Overwrites the transaction-related fields in one call, while purchaseLocation, price, store,
     * gameProductId and the flow id keep their construction values. The int is boxed, so after
     * this call the retry count is non-null until setEventsFlowRetryCount(null) is called.
     */
    public final void setData(String sku, String localCurrency, String transactionId, String transactionDate, String receiptType, int eventsFlowRetryCount) {
        Objects.requireNonNull(sku); Objects.requireNonNull(localCurrency); Objects.requireNonNull(transactionId); Objects.requireNonNull(transactionDate); Objects.requireNonNull(receiptType);
        this.sku = sku;
        this.localCurrency = localCurrency;
        this.transactionId = transactionId;
        this.transactionDate = transactionDate;
        this.receiptType = receiptType;
        this.eventsFlowRetryCount = Integer.valueOf(eventsFlowRetryCount);
    }

    public final void setEventsFlowRetryCount(Integer eventsFlowRetryCount) {
        this.eventsFlowRetryCount = eventsFlowRetryCount;
    }

    public final void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    public final void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public final Map<String, String> toMap() {
        // productId falls back to sku when no game product id was given; for example, sku
        // "gems_100" with gameProductId null yields productId "gems_100" and no gameProductId key.
        String productId = this.gameProductId;
        if (productId == null) {
            productId = this.sku;
        }
        Map map = MapsKt.mutableMapOf(
            new Pair("productId", productId),
            new Pair("sku", this.sku),
            new Pair("purchaseLocation", this.purchaseLocation),
            new Pair("localCurrency", this.localCurrency),
            new Pair("price", this.price),
            new Pair("purchasesFlowId", this.purchasesFlowId),
            new Pair("store", this.store)
        );
        String receiptType = this.receiptType;
        if (receiptType != null) {
            map.put("receiptType", receiptType);
        }
        String transactionId = this.transactionId;
        if (transactionId != null) {
            map.put("transactionId", transactionId);
        }
        String transactionDate = this.transactionDate;
        if (transactionDate != null) {
            map.put("transactionDate", transactionDate);
        }
        String gameProductId = this.gameProductId;
        if (gameProductId != null) {
            map.put("gameProductId", gameProductId);
        }
        Integer retryCount = this.eventsFlowRetryCount;
        if (retryCount != null) {
            // The count is sent as its decimal text, so 3 becomes "3", because every map value is
            // a String.
            map.put("eventsFlowRetryCount", String.valueOf(retryCount.intValue()));
        }
        return map;
    }

    /**
     * Only the flow id and purchase location carry over to the restore data, and all other buy
     * data is dropped.
     */
    public final RestoreFlowAnalyticsData toRestoreData() {
        return new RestoreFlowAnalyticsData(this.purchasesFlowId, this.purchaseLocation);
    }
}
