package com.beltatia.platform.services.purchases.analytics;

import com.beltatia.platform.api.purchases.ReceiptType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Analytics payload for one restore flow. Its flow id is fresh, or that of the buy flow it comes
 * from (BuyFlowAnalyticsData.toRestoreData). setData fills in the purchase the last event was about.
 */
public final class RestoreFlowAnalyticsData {
    private final String purchasesFlowId;
    private final String purchaseLocation;
    private String sku;
    private String localCurrency;
    private String transactionId;
    private String transactionDate;
    private String receiptType;
    private Integer eventsFlowRetryCount;
    private Boolean appInForeground;

    public RestoreFlowAnalyticsData(String purchasesFlowId, String purchaseLocation) {
        purchasesFlowId.getClass();
        this.purchasesFlowId = purchasesFlowId;
        this.purchaseLocation = purchaseLocation;
    }

    // Bit 1 gives a fresh random flow id, bit 2 the location "restore".
    public RestoreFlowAnalyticsData(String purchasesFlowId, String purchaseLocation, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? UUID.randomUUID().toString() : purchasesFlowId, (mask & 2) != 0 ? "restore" : purchaseLocation);
    }

    public final void setData(String sku, String localCurrency, String transactionId, long transactionDate, ReceiptType receiptType, int eventsFlowRetryCount, boolean appInForeground) {
        this.sku = sku;
        this.localCurrency = localCurrency;
        this.transactionId = transactionId;
        this.transactionDate = String.valueOf(transactionDate);
        this.receiptType = receiptType.toString();
        this.eventsFlowRetryCount = eventsFlowRetryCount;
        this.appInForeground = appInForeground;
    }

    /** Values not set yet are left out, so the map never holds null values. */
    public final Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("purchasesFlowId", purchasesFlowId);
        if (purchaseLocation != null) map.put("purchaseLocation", purchaseLocation);
        if (sku != null) map.put("sku", sku);
        if (localCurrency != null) map.put("localCurrency", localCurrency);
        if (transactionId != null) map.put("transactionId", transactionId);
        if (transactionDate != null) map.put("transactionDate", transactionDate);
        if (receiptType != null) map.put("receiptType", receiptType);
        if (eventsFlowRetryCount != null) map.put("eventsFlowRetryCount", String.valueOf(eventsFlowRetryCount));
        if (appInForeground != null) map.put("appInForeground", String.valueOf(appInForeground));
        return map;
    }
}
