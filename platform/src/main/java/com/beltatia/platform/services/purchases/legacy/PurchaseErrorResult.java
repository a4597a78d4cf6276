/*
 * Immutable value passed to PurchasesListener.onPurchaseError that pairs the failing sku with a
 * PurchaseErrorType and a message; the constructor sets all three fields once, and the getters
 * only read them.
 */
package com.beltatia.platform.services.purchases.legacy;

public final class PurchaseErrorResult {
    private final String errorMessage;
    private final String sku;
    private final PurchaseErrorType type;

    public PurchaseErrorResult(String sku, PurchaseErrorType type, String errorMessage) {
        this.sku = sku;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getSku() {
        return this.sku;
    }

    public final PurchaseErrorType getType() {
        return this.type;
    }
}
