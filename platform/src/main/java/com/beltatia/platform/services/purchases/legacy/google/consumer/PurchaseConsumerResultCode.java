package com.beltatia.platform.services.purchases.legacy.google.consumer;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;


/**
 * Defines the status of a request to consume a purchase.
 */
public enum PurchaseConsumerResultCode {
    /** Purchase successfully consumed. */
    SUCCESS,

    /** The purchase was not consumed but the system should retry. */
    KEEP_TRYING,

    /** The attempt to consume the purchase failed. */
    FAILURE;

    /**
     * Built once from values(); getEntries returns this same object on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
