/*
 * Carries the outcome of a purchase: a result code, a description, the purchase and item
 * definition it concerns, and the purchase service used to complete it. Getters expose every field
 * except that service, which is reached only through finishTransaction, and toString leaves the
 * service out.
 */
package com.solsalor.fdk;

public class PurchaseResult {

    private final PurchaseResultCode resultCode;
    private final String description;
    private final Purchase purchase;
    private final ItemDefinition itemDefinition;

    private final PurchaseService purchaseService;

    public PurchaseResult(PurchaseResultCode resultCode, String description, Purchase purchase,
                          ItemDefinition itemDefinition, PurchaseService purchaseService) {
        this.resultCode = resultCode;
        this.description = description;
        this.purchase = purchase;
        this.itemDefinition = itemDefinition;
        this.purchaseService = purchaseService;
    }

    public static PurchaseResult of(PurchaseResultCode resultCode, String description, Purchase purchase,
                                    ItemDefinition itemDefinition, PurchaseService purchaseService) {
        return new PurchaseResult(resultCode, description, purchase, itemDefinition, purchaseService);
    }

    // 구매한 아이템 finish
    public void finishTransaction() {
        // With no purchase this does nothing; otherwise the purchase goes to the service's
        // complete method, so purchaseService must be non-null whenever purchase is.
        if (this.purchase != null) {
            this.purchaseService.complete(this.purchase);
        }
    }

    public String getDescription() {
        return this.description;
    }

    public ItemDefinition getItemDefinition() {
        return this.itemDefinition;
    }

    public Purchase getPurchase() {
        return this.purchase;
    }

    public PurchaseResultCode getResultCode() {
        return this.resultCode;
    }

    @Override
    public String toString() {
        return "PurchaseResult{" +
                "resultCode=" + this.resultCode +
                ", description='" + this.description + '\'' +
                ", purchase=" + this.purchase +
                ", itemDefinition=" + this.itemDefinition +
                '}';
    }

}
