// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): a queried product that the store does not list.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private final String productId;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
