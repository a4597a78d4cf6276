/*
 * Immutable summary of one restored purchase. It is serialized by Gson inside
 * RestorePurchasesArgs, so the field names Sku, OrderId and ExpirationDate appear as JSON keys.
 */
package com.beltatia.platform_unity.services.purchases.legacy;

public final class RestoredPurchase {
    private final long ExpirationDate;
    private final String OrderId;
    private final String Sku;

    public RestoredPurchase(String sku, String orderId, long expirationDate) {
        this.Sku = sku;
        this.OrderId = orderId;
        this.ExpirationDate = expirationDate;
    }

    public final long getExpirationDate() {
        return this.ExpirationDate;
    }

    public final String getOrderId() {
        return this.OrderId;
    }

    public final String getSku() {
        return this.Sku;
    }
}
