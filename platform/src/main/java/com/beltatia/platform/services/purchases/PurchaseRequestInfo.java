/*
 * Holds, unchanged after construction, the sku of a purchase request and whether that request is
 * for a subscription.
 */
package com.beltatia.platform.services.purchases;

public final class PurchaseRequestInfo {
    private final String sku;
    private final boolean isSubscription;

    public PurchaseRequestInfo(String sku, boolean isSubscription) {
        // A null sku fails here with NullPointerException.
        sku.getClass();
    
        this.sku = sku;
        this.isSubscription = isSubscription;
    }

    public final String getSku() {
        return this.sku;
    }

    public final boolean isSubscription() {
        return this.isSubscription;
    }
}
