package com.beltatia.platform.services.purchases.google.consumer;

/**
 * Outcome of consuming a purchase; only KEEP_TRYING means a later attempt may succeed.
 */
public enum PurchaseConsumerResultCode {
    /**
     * The purchase was successfully consumed by the play store
     */
    SUCCESS,
    /**
     * The purchase failed but further tries might pass
     */
    KEEP_TRYING,
    /**
     * The purchase failed permanently
     */
    FAILURE
}
