/*
 * Each store error type carries a canonical code string, and several types share one. The error
 * code is the constant's position, so constants must keep their order. The two conversion methods
 * turn a type and message into buy or restore errors for the public API.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.purchases.PurchaseBuyError;
import com.beltatia.platform.api.purchases.PurchaseError;
import com.beltatia.platform.api.purchases.PurchaseRestoreError;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;


@PlatformBindingApi
public enum StoreErrorType {
    /**
     * SKU_INVALID, FAILED and five other types all report PAYMENT_FAILED, so only getErrorCode
     * tells them apart.
     */
    SKU_INVALID("PAYMENT_FAILED"),
    FAILED("PAYMENT_FAILED"),
    PRODUCT_ALREADY_OWNED("PAYMENT_FAILED"),
    RECEIPT_INVALID("INVALID_RECEIPT"),
    USER_CANCELED("USER_CANCELED"),
    PURCHASE_PENDING("PURCHASE_PENDING"),
    RECEIPT_FAILED_TO_VALIDATE("RECEIPT_VALIDATION_FAILED"),
    SIGNATURE_INVALID("PAYMENT_FAILED"),
    ALREADY_CONSUMING("PAYMENT_FAILED"),
    VERIFICATION_FAILED("PAYMENT_FAILED"),
    PRODUCT_NOT_LOADED("PRODUCT_NOT_LOADED"),
    NOT_INITIALIZED("NOT_INITIALIZED"),
    PURCHASE_RESTORE_FAILED("PURCHASE_RESTORE_FAILED"),
    CHECKOUT_URL_REQUEST_FAILED("CHECKOUT_URL_REQUEST_FAILED");

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String canonicalCode;
    /**
     * For example SKU_INVALID is 0 and CHECKOUT_URL_REQUEST_FAILED is 13, so inserting or moving a
     * constant changes the codes already reported.
     */
    private final int errorCode;

    StoreErrorType(String canonicalCode) {
        this.canonicalCode = canonicalCode;
        // Error codes follow declaration order
        this.errorCode = ordinal();
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    /**
     * Only the canonical code and message are passed on, so the buy error cannot depend on which
     * type shares that code.
     */
    public final PurchaseBuyError toBuyError$platform_release(String str) {
        return PurchaseCallRefusalKt.purchaseBuyErrorOf(this.canonicalCode, str);
    }

    /**
     * Restore errors only distinguish NOT_INITIALIZED. Every other type becomes the generic
     * restore failure and the message is dropped.
     */
    public final PurchaseRestoreError toRestoreError$platform_release(String str) {
        if (this == NOT_INITIALIZED) {
            return new PurchaseError.NotInitialized(str);
        }
        return PurchaseError.PurchaseRestoreFailed.INSTANCE;
    }

    public final String getCanonicalCode() {
        return this.canonicalCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

}
