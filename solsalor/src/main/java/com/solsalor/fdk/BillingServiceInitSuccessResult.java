package com.solsalor.fdk;

import java.util.List;

/** The success result that the Flexion billing service hands to a BillingServiceInit request. */
public class BillingServiceInitSuccessResult {
    private final BillingService billingService;
    private final List<Item> items;
    private final List<PurchaseResult> purchases;

    private BillingServiceInitSuccessResult(BillingService billingService, List<Item> items, List<PurchaseResult> purchases) {
        this.billingService = billingService;
        this.items = items;
        this.purchases = purchases;
    }

    public static BillingServiceInitSuccessResult of(BillingService billingService, List<Item> items, List<PurchaseResult> purchases) {
        return new BillingServiceInitSuccessResult(billingService, items, purchases);
    }

    /** The service that purchases and item refreshes go through from now on. */
    public BillingService getBillingService() {
        return this.billingService;
    }

    /** The items of the requested definitions that the store sells. */
    public List<Item> getItems() {
        return this.items;
    }

    /** Purchases left unfinished by an earlier session. */
    public List<PurchaseResult> getPurchases() {
        return this.purchases;
    }
}
