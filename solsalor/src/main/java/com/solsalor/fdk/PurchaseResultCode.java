/*
 * Outcome of a purchase, as carried in a PurchaseResult.
 */
package com.solsalor.fdk;

public enum PurchaseResultCode {
    SUCCESS,
    INCOMPLETE,
    USER_CANCELLED,
    PENDING
}
