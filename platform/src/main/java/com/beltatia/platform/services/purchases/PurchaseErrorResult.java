package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.purchases.PurchaseBuyError;

/**
 * A failed purchase request: the sku, the store error type and the error message.
 */
@PlatformBindingApi
public final class PurchaseErrorResult {
    /**
     * Immutable. All three fields are set once and must be non-null, otherwise the constructor
     * throws.
     */
    private final String sku;
    private final StoreErrorType type;
    private final String errorMessage;

    public PurchaseErrorResult(String sku, StoreErrorType type, String errorMessage) {
        sku.getClass();
        type.getClass();
        errorMessage.getClass();
    
        this.sku = sku;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public final String getSku() {
        return sku;
    }

    public final StoreErrorType getType() {
        return type;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The {@link PurchaseBuyError} this error maps to, built from its type and message.
     */
    public final PurchaseBuyError toBuyError$platform_release() {
        // The mapping from type and message lives in StoreErrorType.
        return type.toBuyError$platform_release(errorMessage);
    }
}
