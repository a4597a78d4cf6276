/*
 * Kinds of purchase failure, each carrying a fixed integer error code from 0 to 10 that equals its
 * position in the declaration order.
 */
package com.beltatia.platform.services.purchases.legacy;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;


public enum PurchaseErrorType {
    SKU_INVALID(0),
    FAILED(1),
    PRODUCT_ALREADY_OWNED(2),
    RECEIPT_INVALID(3),
    USER_CANCELED(4),
    PURCHASE_PENDING(5),
    RECEIPT_FAILED_TO_VALIDATE(6),
    SIGNATURE_INVALID(7),
    ALREADY_CONSUMING(8),
    VERIFICATION_FAILED(9),
    PRODUCT_NOT_LOADED(10);

    /**
     * Built once from values(), so getEntries returns the same list on every call, in declaration
     * order.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int errorCode;

    private PurchaseErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getErrorCode$platform_release() {
        return this.errorCode;
    }
}
