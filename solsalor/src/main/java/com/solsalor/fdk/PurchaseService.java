package com.solsalor.fdk;

/** Completes (finishes) a purchase. */
public interface PurchaseService {
    void complete(Purchase purchase);
}
