package com.solsalor.fdk;

/** Receives every purchase result of the billing service. */
public interface PurchaseListener {
    void processPurchase(PurchaseResult result);
}
